/*
 * Plain holder for one SMS status report: message id, number, status date and phone.
 */
package evtevex.util.sms;

import java.util.Date;

public class StatusReportBean {
	private Integer smsId;
	private String smsNumero;
	private Date dataStatus;
	private String celular;
	
	public Integer getSmsId() {
		return smsId;
	}
	public void setSmsId(Integer smsId) {
		this.smsId = smsId;
	}	
	public String getSmsNumero() {
		return smsNumero;
	}
	public void setSmsNumero(String smsNumero) {
		this.smsNumero = smsNumero;
	}	
	public Date getDataStatus() {
		return dataStatus;
	}
	public void setDataStatus(Date dataStatus) {
		this.dataStatus = dataStatus;
	}
	public String getCelular() {
		return celular;
	}
	public void setCelular(String celular) {
		this.celular = celular;
	}
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		// The text joins only id, number and date with " - ", leaving out celular; a null field
		// prints as "null".
		s.append(smsId).append(" - ").append(smsNumero).append(" - ").append(dataStatus);
		return s.toString();
	}
	
	
}
