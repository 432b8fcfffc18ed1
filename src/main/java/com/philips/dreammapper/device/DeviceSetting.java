/*
 * Holds one device setting: its id, the packet bytes, a get flag, and either the resulting bytes
 * or a failure flag. Equality and hashing use only the id, so two settings with different packets
 * or results still count as the same entry.
 */
package com.philips.dreammapper.device;

public class DeviceSetting {

    private String id;
    private byte[] packet;
    private boolean isGet;
    private boolean failed;
    private byte[] result;

    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;

        DeviceSetting other = (DeviceSetting) obj;

        if(id == null){
            if (other.id != null) {
                return false;
            }
        } else if (!id.equalsIgnoreCase(other.id)) {
            return false;
        }

        return true;
    }

    public String getId() {
        return id;
    }

    public byte[] getPacket() {
        return packet;
    }

    public byte[] getResult() {
        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the id feeds the hash; a null id gives 31.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isGet() {
        return isGet;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }


    public void setGet(boolean get) {
        isGet = get;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPacket(byte[] message) {
        this.packet = message;
    }

    public void setResult(byte[] result) {
        this.result = result;
    }
}
