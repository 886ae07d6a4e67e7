/*
 * Holds, as plain strings, the fields of one request to an instrument: the filCodigo, reqCodigo,
 * intCodigo, mcoCodigo, recCodigo and recTuboPai codes, the patient's name, age and sex, and a
 * date and a time. Values are stored and returned exactly as given, with no checks or conversion,
 * and every field stays null until its setter runs.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mek9200.model;

public class DadosRequisicao {

	private String filCodigo;
	private String reqCodigo;
	private String intCodigo;
	private String mcoCodigo;
	private String recCodigo;
	/**
	 * recTuboPai is separate from recCodigo, and nothing here relates them, so callers set each on
	 * its own.
	 */
	private String recTuboPai;

	private String pacNome;
	private String pacIdade;
	private String pacSexo;

	/**
	 * data and hora are free text; no format is enforced here, so the caller decides their layout.
	 */
	private String data;
	private String hora;

	public String getFilCodigo() {
		return this.filCodigo;
	}

	public void setFilCodigo( String filCodigo ) {
		this.filCodigo = filCodigo;
	}

	public String getReqCodigo() {
		return this.reqCodigo;
	}

	public void setReqCodigo( String reqCodigo ) {
		this.reqCodigo = reqCodigo;
	}

	public String getIntCodigo() {
		return this.intCodigo;
	}

	public void setIntCodigo( String intCodigo ) {
		this.intCodigo = intCodigo;
	}

	public String getMcoCodigo() {
		return this.mcoCodigo;
	}

	public void setMcoCodigo( String mcoCodigo ) {
		this.mcoCodigo = mcoCodigo;
	}

	public String getRecTuboPai() {
		return this.recTuboPai;
	}

	public void setRecTuboPai( String recTuboPai ) {
		this.recTuboPai = recTuboPai;
	}

	public String getPacNome() {
		return this.pacNome;
	}

	public void setPacNome( String pacNome ) {
		this.pacNome = pacNome;
	}

	public String getPacIdade() {
		return this.pacIdade;
	}

	public void setPacIdade( String pacIdade ) {
		this.pacIdade = pacIdade;
	}

	public String getPacSexo() {
		return this.pacSexo;
	}

	public void setPacSexo( String pacSexo ) {
		this.pacSexo = pacSexo;
	}

	public String getData() {
		return this.data;
	}

	public void setData( String data ) {
		this.data = data;
	}

	public String getHora() {
		return this.hora;
	}

	public void setHora( String hora ) {
		this.hora = hora;
	}

	public String getRecCodigo() {
		return this.recCodigo;
	}

	public void setRecCodigo( String recCodigo ) {
		this.recCodigo = recCodigo;
	}
}
