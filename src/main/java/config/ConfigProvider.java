/*
 * Marks a Factory that supplies configuration objects; it adds no methods.
 */
package config;

import inject.Factory;

public interface ConfigProvider extends Factory {
}
