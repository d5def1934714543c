/*
 * Plain holder for a certificate's approval flag, status code, type, number and expiry date, with
 * no behavior.
 */
package unnamed;

public final class CertificateInfo {
    /**
     * 是否通过认证
     */
    public boolean approved;
    /**
     * 认证状态
     */
    public int status;
    /**
     * 证件类型
     */
    public byte certType;
    /**
     * 证件号码
     */
    public String certNumber;
    /**
     * 证件有效期
     */
    public String expiryDate;
}
