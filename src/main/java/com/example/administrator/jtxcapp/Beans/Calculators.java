/*
 * Keeps six shared text values in one lazily created singleton, so screens in the same process can
 * hand them to each other without Intent extras. Every value starts null and holds whatever was
 * last set. Nothing here parses, checks or saves them, so they are lost when the process ends.
 */
package com.example.administrator.jtxcapp.Beans;

public class Calculators {

    private static Calculators instance;

    /**
     * Creates the instance on the first call and returns the same one afterwards; there is no
     * reset, so a value stays until it is overwritten.
     */
    public static Calculators getInstance() {
        if (instance == null) {
            instance = new Calculators();
        }
        return instance;
    }

    private String plate;
    private String qingzhibaoxianprice;
    private String shangyebapoxian_xujiaPrice;
    private String shijizhifu;
    private String U_name;
    private String U_tel_num;

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getQingzhibaoxianprice() {
        return qingzhibaoxianprice;
    }

    public void setQingzhibaoxianprice(String qingzhibaoxianprice) {
        this.qingzhibaoxianprice = qingzhibaoxianprice;
    }

    public String getShangyebapoxian_xujiaPrice() {
        return shangyebapoxian_xujiaPrice;
    }

    public void setShangyebapoxian_xujiaPrice(String shangyebapoxian_xujiaPrice) {
        this.shangyebapoxian_xujiaPrice = shangyebapoxian_xujiaPrice;
    }

    public String getShijizhifu() {
        return shijizhifu;
    }

    public void setShijizhifu(String shijizhifu) {
        this.shijizhifu = shijizhifu;
    }

    public String getU_name() {
        return U_name;
    }

    public void setU_name(String U_name) {
        this.U_name = U_name;
    }

    public String getU_tel_num() {
        return U_tel_num;
    }

    public void setU_tel_num(String U_tel_num) {
        this.U_tel_num = U_tel_num;
    }
}
