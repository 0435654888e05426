/*
 * Holds one route as three strings (id, name, vehicle number), set by the constructor and
 * changeable through setters.
 */
package com.example.schoolapp;

public class RouteListRow {


    private String rid;
    private String rname;
    private String rvehicleno;

    public RouteListRow(String rid, String rname, String rvehicleno){
        this.rid=rid;
        this.rname=rname;
        this.rvehicleno=rvehicleno;
    }

    public String getRId(){
        return rid;
    }

    public void setRId(String rid){
        this.rid=rid;
    }

    public String getRName(){
        return rname;
    }

    public void setRName(String rname){
        this.rname=rname;
    }

    public String getRVno(){
        return rvehicleno;
    }

    public void setRVno(String rvehicleno){
        this.rvehicleno=rvehicleno;
    }


    @Override
    public String toString() {
        // For id "7" and name "North" this returns "7\nNorth", so the vehicle number is left out.
        return rid + "\n" + rname;
    }
}
