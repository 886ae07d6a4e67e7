/*
 * Holds twelve totals, one for the notes and the rest for taxes and withheld taxes, all set in the
 * constructor; only totalNotas has a setter, though other classes in this package can write the
 * package-private fields directly.
 */
package evtevex.service.financeiro;

/**
 * Totais acumulados das notas e dos impostos, inclusive os retidos.
 */
public class ObjetoImpostoAcumulado {
	double totalNotas = 0;
	double inss = 0;
	double iss = 0;
	double csll = 0;
	double cofins = 0;
	double pis = 0;
	double issRetido = 0;
	double inssRetido = 0;
	double cofinsRetido = 0;
	double csllRetido = 0;
	double irrfRetido = 0;
	double pisRetido = 0;
	/**
	 * All twelve doubles are positional and of the same type, so swapped arguments compile
	 * silently; passing 1000, 0, 50 as the first three gives getTotalNotas() 1000, getInss() 0 and
	 * getIss() 50.
	 */
	public ObjetoImpostoAcumulado(double totalNotas, double inss, double iss,
			double csll, double cofins, double pis, double issRetido,
			double inssRetido, double cofinsRetido, double csllRetido,
			double irrfRetido, double pisRetido) {
		super();
		this.totalNotas = totalNotas;
		this.inss = inss;
		this.iss = iss;
		this.csll = csll;
		this.cofins = cofins;
		this.pis = pis;
		this.issRetido = issRetido;
		this.inssRetido = inssRetido;
		this.cofinsRetido = cofinsRetido;
		this.csllRetido = csllRetido;
		this.irrfRetido = irrfRetido;
		this.pisRetido = pisRetido;
	}
	public double getTotalNotas() {
		return totalNotas;
	}
	public double getInss() {
		return inss;
	}
	public double getIss() {
		return iss;
	}
	public double getCsll() {
		return csll;
	}
	public double getCofins() {
		return cofins;
	}
	public double getPis() {
		return pis;
	}
	public double getIssRetido() {
		return issRetido;
	}
	public double getInssRetido() {
		return inssRetido;
	}
	public double getCofinsRetido() {
		return cofinsRetido;
	}
	public double getCsllRetido() {
		return csllRetido;
	}
	public double getIrrfRetido() {
		return irrfRetido;
	}
	public double getPisRetido() {
		return pisRetido;
	}

	/**
	 * The only setter, so the note total can change after construction while the tax totals stay
	 * as built.
	 */
	public void setTotalNotas(double totalNotas) {
		this.totalNotas = totalNotas;
	}
	
	

}
