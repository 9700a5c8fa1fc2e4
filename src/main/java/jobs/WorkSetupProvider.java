/*
 * A Factory subtype for suppliers of WorkSetup objects; it adds no methods.
 */
package jobs;

import inject.Factory;

public interface WorkSetupProvider extends Factory {
}
