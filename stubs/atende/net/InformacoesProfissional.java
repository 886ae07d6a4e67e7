// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do SAUIntegraLaboratorio da IPM Saúde; sem WSDL nem jar publicado.
package atende.net;

public class InformacoesProfissional {

	private String numconselho;
	private String profcbo;
	private String profcns;
	private int profcod;
	private String profcpf;
	private String profnome;
	private String profsexo;

	public InformacoesProfissional() {
	}

	public String getNumconselho() {
		return numconselho;
	}

	public void setNumconselho(String numconselho) {
		this.numconselho = numconselho;
	}

	public String getProfcbo() {
		return profcbo;
	}

	public void setProfcbo(String profcbo) {
		this.profcbo = profcbo;
	}

	public String getProfcns() {
		return profcns;
	}

	public void setProfcns(String profcns) {
		this.profcns = profcns;
	}

	public int getProfcod() {
		return profcod;
	}

	public void setProfcod(int profcod) {
		this.profcod = profcod;
	}

	public String getProfcpf() {
		return profcpf;
	}

	public void setProfcpf(String profcpf) {
		this.profcpf = profcpf;
	}

	public String getProfnome() {
		return profnome;
	}

	public void setProfnome(String profnome) {
		this.profnome = profnome;
	}

	public String getProfsexo() {
		return profsexo;
	}

	public void setProfsexo(String profsexo) {
		this.profsexo = profsexo;
	}
}
