/*
 * Holds two temperature bounds, two humidity bounds and one humidity value with plain accessors;
 * it does not implement Serializable.
 */
package com.peldetro.activity.lhd8006.bean;

public class T1WenShiDu {

    /**
     * No check keeps min at or below max, so setMaxTemperature(10) followed by
     * setMinTemperature(30) is stored as given.
     */
    private int maxTemperature;

    private int minTemperature;

    /**
     * The only float field; its 0f initializer equals the Java default, while the humidity bounds
     * are ints.
     */
    private float humidness = 0f;

    private int maxHumidness;

    private int minHumidness;

    public int getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(int maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public int getMinTemperature() {
        return minTemperature;
    }

    public void setMinTemperature(int minTemperature) {
        this.minTemperature = minTemperature;
    }

    public float getHumidness() {
        return humidness;
    }

    public void setHumidness(float humidness) {
        this.humidness = humidness;
    }

    public int getMaxHumidness() {
        return maxHumidness;
    }

    public void setMaxHumidness(int maxHumidness) {
        this.maxHumidness = maxHumidness;
    }

    public int getMinHumidness() {
        return minHumidness;
    }

    public void setMinHumidness(int minHumidness) {
        this.minHumidness = minHumidness;
    }

}
