/*
 * Holds one of the user's cars as strings plus a chooseState flag. It is Serializable and is the
 * row type of both car-picking adapters.
 */
package com.example.administrator.jtxcapp.Beans;

import java.io.Serializable;

public class MyCar implements Serializable {

    private String carBrand;
    private String carFrameMember;
    /**
     * Both car adapters show this value in the slot their layouts use for the plate number.
     */
    private String carMember;
    /**
     * AdapterPopwindowChooseYuyue shows this after carBrand, separated by one space.
     */
    private String carType;
    /**
     * Defaults to false, and CarChooseAdapter ticks a row only while it is true. Setting it on one
     * car does not clear it on others, so the caller keeps a one-of-many selection itself.
     */
    private boolean chooseState;
    private String engineNumber;
    private String id;
    private String regdate;

    public String getCarBrand() {
        return carBrand;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public String getCarFrameMember() {
        return carFrameMember;
    }

    public void setCarFrameMember(String carFrameMember) {
        this.carFrameMember = carFrameMember;
    }

    public String getCarMember() {
        return carMember;
    }

    public void setCarMember(String carMember) {
        this.carMember = carMember;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public boolean isChooseState() {
        return chooseState;
    }

    public void setChooseState(boolean chooseState) {
        this.chooseState = chooseState;
    }

    public String getEngineNumber() {
        return engineNumber;
    }

    public void setEngineNumber(String engineNumber) {
        this.engineNumber = engineNumber;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRegdate() {
        return regdate;
    }

    public void setRegdate(String regdate) {
        this.regdate = regdate;
    }
}
