// Stand-in for the DuoKu ad SDK's ad request (not served by any registry): what to show and where.
package com.duoku.alone.ssp.entity;

public class ViewEntity {
    private int type;
    private int direction = 1;
    private int seatId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public int getSeatId() {
        return seatId;
    }
}
