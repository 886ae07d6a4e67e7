/*
 * Holds one branch's SMS scheduling settings: a start and end time, whether to generate a
 * financial summary, the phone numbers for that summary, and when to send it. All values are fixed
 * at construction and exposed only through getters.
 */
package evtevex.laboratorio.exportacao.thread;

import java.util.Calendar;
import java.util.Date;

class FilialSMS {

	private Date horaInicial = null;

	private Date horaFinal = null;

	private Date horaEnviarResumoFinanceiro = null;

	private boolean gerarResumoFinanceiro = false;

	private String[] fonesResumo = null;

	public FilialSMS(Date horaInicial, Date horaFinal, boolean gerarResumoFinanceiro, String[] fonesResumo,
			Date horaEnviarResumoFinanceiro) {
		this.horaInicial = horaInicial;
		this.horaFinal = horaFinal;
		this.gerarResumoFinanceiro = gerarResumoFinanceiro;
		this.fonesResumo = fonesResumo;

		// With no send time given, it defaults to 14:00 on the day the object is built. Seconds
		// and milliseconds keep the values of the moment of construction.
		if (horaEnviarResumoFinanceiro == null) {
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			c.set(Calendar.HOUR_OF_DAY, 14);
			c.set(Calendar.MINUTE, 0);
			this.horaEnviarResumoFinanceiro = c.getTime();
		} else {
			this.horaEnviarResumoFinanceiro = horaEnviarResumoFinanceiro;
		}
	}

	public Date getHoraInicial() {
		return horaInicial;
	}

	public Date getHoraFinal() {
		return horaFinal;
	}

	public Date getHoraEnviarResumoFinanceiro() {
		return horaEnviarResumoFinanceiro;
	}

	public boolean isGerarResumoFinanceiro() {
		return gerarResumoFinanceiro;
	}

	public String[] getFonesResumo() {
		return fonesResumo;
	}

}
