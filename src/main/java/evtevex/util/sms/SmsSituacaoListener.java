/*
 * Callback contract reporting SMS send outcomes, carrier delivery, status reports and signal
 * strength readings.
 */
package evtevex.util.sms;

public interface SmsSituacaoListener {

	public void smsEnviada(SmsBean sms);
	
	public void smsNaoEnviada(SmsBean sms);
	
	public void statusReportRecebido(StatusReportBean statusReport);
	
	public void smsEnviadaOperadora(SmsBean sms);
	
	public void valorSinalRecebido(int valorSinal);
	
}
