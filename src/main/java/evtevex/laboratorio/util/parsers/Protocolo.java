/*
 * Enumerates the integration protocols as constants, each carrying a display name, reprint and
 * birth-date flags, and two image paths for the exam and result import buttons; a few constants
 * also set a label reprint alert or the de-para options. Lookup goes by display name through
 * getProtocolo, and getCodigo and toString return that same name, which getDescricao trims for
 * display. The image getters append a focus suffix to the stored paths. The setters change fields
 * on the shared enum constant, so a change is seen by every holder of that constant for the rest
 * of the run.
 */
package evtevex.laboratorio.util.parsers;

/**
 * Enum que define todos os protocolos de integração Laboratório
 */
public enum Protocolo {
	/**Para cada protocolo de integração, esta lista oferece algumas opções de customização do Laboratório,
	 * que variam de acordo com o layout seguido pelo sistema legado.
	 * @param nome            O texto que será exibido para o usuário
	 * @param reimprimeEtiquetas   Indica se o importador reimprime todas as etiquetas durante uma reimportação do mesmo arquivo.
	 * @param reimprimeRelatorio   Indica se o importador reimprime todos os relatórios em uma re-importação via 2ª via ou via importação de arquivo-resultado.
	 * @param exigeDataNascimento  Indica se o protocolo deve exigir data de nascimento do paciente ou não.
	 */
	SaoCamilo("São Camilo", true, true, false, "integracao/importar_exames_saocamilo", "integracao/importar_resultados_saocamilo"),
	DB("DB", true, true, false, "integracao/importar_exames_db", "integracao/importar_resultados_db"),
	/**
	 * DBV2 shares DB's image paths, and its display text "DBv2" (lowercase v) is what getProtocolo
	 * matches.
	 */
	DBV2("DBv2", true, true, false, "integracao/importar_exames_db", "integracao/importar_resultados_db"),
	Cerba("Cerba", true, true, true, "integracao/importar_exames_cerba", "integracao/importar_resultados_cerba"),
	Evtevex("Evtevex", true, true, false, "integracao/importar_exames_evtevex", "integracao/importar_resultados_evtevex"),
	/**
	 * HPardini is the only constant built with the eleven-argument constructor: de-para
	 * import/export on with an empty path, acceptance terms shown, web layout model import on and
	 * a label reprint alert.
	 */
	HPardini("HPardini", true, true, false, "integracao/importar_exames_pardini", "integracao/importar_resultados_pardini", true, "", true, true, true),
	/**
	 * Alvaro and Concent use the seven-argument form only to turn on the label reprint alert;
	 * their de-para, terms and web layout flags stay false.
	 */
	Alvaro("Alvaro", true, true, true, "integracao/importar_exames_alvaro", "integracao/importar_resultados_alvaro", true),
	SergioFranco("Sérgio Franco", true, true, true, "integracao/importar_exames_sergiofranco", "integracao/importar_resultados_sergiofranco"),
	Reacao("Reação", true, true, true, "integracao/importar_exames_reacao", "integracao/importar_resultados_reacao"),
	/**
	 * Rede is the only constant that does not reprint reports; RedeWS reuses its image paths but
	 * keeps report reprinting on.
	 */
	Rede("Rede", true, false, true, "integracao/importar_exames_labrede", "integracao/importar_resultados_labrede"),
	Maricondi("Maricondi", true, true, false, "integracao/importar_exames_maricondi", "integracao/importar_resultados_maricondi"),
	Criesp("Criesp", true, true, false, "integracao/importar_exames_criesp", "integracao/importar_resultados_criesp"),
	Balague("Balague", true, true, false, "integracao/importar_exames_balague", "integracao/importar_resultados_balague"),
	Solucao("Solução", true, true, true, "integracao/importar_exames_solucao", "integracao/importar_resultados_solucao"),
	Concent("Concent", true, true, true, "integracao/importar_exames_concent", "integracao/importar_resultados_concent", true),
	SolucaoV2("SoluçãoV2", true, true, true, "integracao/importar_exames_solucao", "integracao/importar_resultados_solucao"),
	Unilab("Unilab", true, true, true, "integracao/importar_exames_unilab", "integracao/importar_resultados_unilab"),
	Syslab("Syslab", true, true, true, "integracao/importar_exames_syslab", "integracao/importar_resultados_syslab"),
	SaoMarcos("São Marcos", true, true, true, "integracao/importar_exames_saomarcos", "integracao/importar_resultados_saomarcos"),
	RedeWS("RedeWS", true, true, false, "integracao/importar_exames_labrede", "integracao/importar_resultados_labrede"),
	INDLab("INDLab", true, true, false, "integracao/importar_exames_indlab", "integracao/importar_resultados_indlab"),
	EvtevexWS("Evtevex WS", true, true, false, "integracao/importar_exames_evtevex", "integracao/importar_resultados_evtevex"),
	MercolabWS("MercolabWS", true, true, false, "integracao/importar_exames_mercolabws", "integracao/importar_resultados_mercolabws"),
	Shift("Shift", true, true, false, "integracao/importar_exames_shift", "integracao/importar_resultados_shift"),
	SoftLab("SoftLab", true, true, false, "integracao/importar_exames_softlab", "integracao/importar_resultados_softlab");
	
	private String nome;
	/**
	 * These false initializers run before every constructor body, so a flag a constructor does not
	 * receive stays false; pathArquivoDePara likewise stays null except for HPardini, which sets
	 * it to an empty string.
	 */
	private boolean reimprimirEtiquetas = false;
	private boolean reimprimirRelatorio = false;
	private boolean exigeDataNascimento = false;
	private boolean importarExportarDePara = false;
	private boolean apresentarTermoAceite = false; 
	private boolean importarModeloLayoutWeb = false;
	private boolean alertaReemiteEtiquetas = false;
	private static Protocolo[] protocolos = {Evtevex,HPardini, Alvaro, Cerba, SergioFranco, Reacao, Rede, 
		SaoCamilo, Maricondi, Criesp, DB, DBV2, Balague, Solucao, Concent, SolucaoV2, Unilab, Syslab, SaoMarcos,RedeWS, INDLab, EvtevexWS, MercolabWS, Shift, SoftLab};
	private String imgImpExames;
	private String imgImpResultado;
	private String pathArquivoDePara;
	
	private Protocolo(String nome, boolean reimprimeEtiquetas, boolean reimprimeRelatorio, boolean exigeDataNascimento){
		this.nome = nome;
		this.reimprimirEtiquetas = reimprimeEtiquetas;
		this.reimprimirRelatorio = reimprimeRelatorio;
		this.exigeDataNascimento = exigeDataNascimento;
		this.imgImpExames = getProtocolo(nome).getImgImpExames(false);
		this.imgImpResultado = getProtocolo(nome).getImgImpResultado(false);
		
	}
	/**
	 * Used by most constants; the four flags absent from its parameters keep their false defaults.
	 */
	private Protocolo(String nome, boolean reimprimeEtiquetas, boolean reimprimeRelatorio, boolean exigeDataNascimento, String imgImpExames, String imgImpResultado){
		this.nome = nome;
		this.reimprimirEtiquetas = reimprimeEtiquetas;
		this.reimprimirRelatorio = reimprimeRelatorio;
		this.exigeDataNascimento = exigeDataNascimento;
		this.imgImpExames = imgImpExames;
		this.imgImpResultado = imgImpResultado;
	}
	
	private Protocolo(String nome, boolean reimprimeEtiquetas, boolean reimprimeRelatorio, boolean exigeDataNascimento, String imgImpExames, String imgImpResultado, boolean alertaReemiteEtiquetas){
		this.nome = nome;
		this.reimprimirEtiquetas = reimprimeEtiquetas;
		this.reimprimirRelatorio = reimprimeRelatorio;
		this.exigeDataNascimento = exigeDataNascimento;
		this.imgImpExames = imgImpExames;
		this.imgImpResultado = imgImpResultado;
		this.alertaReemiteEtiquetas = alertaReemiteEtiquetas;
	}
	
	private Protocolo(String nome, boolean reimprimeEtiquetas, boolean reimprimeRelatorio, boolean exigeDataNascimento, String imgImpExames, String imgImpResultado, boolean importarExportarDePara, String pathArquivoDePara, boolean apresentarTermoAceite, boolean importarModeloLayoutWeb, boolean alertaReemiteEtiquetas){
		this.nome = nome;
		this.reimprimirEtiquetas = reimprimeEtiquetas;
		this.reimprimirRelatorio = reimprimeRelatorio;
		this.exigeDataNascimento = exigeDataNascimento;
		this.imgImpExames = imgImpExames;
		this.imgImpResultado = imgImpResultado;
		this.importarExportarDePara = importarExportarDePara;
		this.pathArquivoDePara = pathArquivoDePara;
		this.apresentarTermoAceite = apresentarTermoAceite;
		this.importarModeloLayoutWeb = importarModeloLayoutWeb;
		this.alertaReemiteEtiquetas = alertaReemiteEtiquetas;
	}

	public String getCodigo(){
		return nome;
		
	}
	/**
	 * Protocolo.values() returns a new array in declaration order on each call, so callers may
	 * change it without affecting the enum.
	 */
	public static Protocolo[] getProtocolos(){
		return Protocolo.values();
	}

	/**
	 * Linear scan comparing the display text exactly and case-sensitively, not the constant name:
	 * "São Camilo" finds SaoCamilo, while "SaoCamilo" matches nothing. Returns null when no
	 * constant matches, including for a null argument, since every constant has a non-null nome.
	 */
	public static Protocolo getProtocolo(String nome){
		for (Protocolo p : Protocolo.values())
			if (p.nome.equals(nome))
				return p;
		return null;
	}
	
	public String toString(){
		return getCodigo();
	}
	public String getDescricao(){
		// Removes every uppercase "V2" from the display text: "SoluçãoV2" becomes "Solução", while
		// "DBv2" is returned unchanged because replace is case-sensitive.
		return this.nome.replace("V2", "");
	}
	public boolean getReimprimirEtiquetas(){
		return this.reimprimirEtiquetas;
	}
	public boolean getReimprimirRelatorio(){
		return this.reimprimirRelatorio;
	}
	/**
	 * Indica se o protocolo deve exigir data de nascimento do paciente ou não.
	 */	
	public boolean getExigeDataNascimento() {
		return exigeDataNascimento;
	}
	
	public String getImgImpExames(boolean foco){
		// Appends "_on" when foco is true, e.g. HPardini with foco true gives
		// "integracao/importar_exames_pardini_on"; with foco false the stored path is returned as
		// is.
		return imgImpExames.concat(foco?"_on":"");
	}
	public String getImgImpResultado(boolean foco){
		return imgImpResultado.concat(foco?"_on":"");
	}
	public boolean isImportarExportarDePara() {
		return importarExportarDePara;
	}
	public void setImportarExportarDePara(boolean importarExportarDePara) {
		this.importarExportarDePara = importarExportarDePara;
	}
	public String getPathArquivoDePara() {
		return pathArquivoDePara;
	}
	public void setPathArquivoDePara(String pathArquivoDePara) {
		this.pathArquivoDePara = pathArquivoDePara;
	}
	public boolean isApresentarTermoAceite() {
		return apresentarTermoAceite;
	}
	public void setApresentarTermoAceite(boolean apresentarTermoAceite) {
		this.apresentarTermoAceite = apresentarTermoAceite;
	}
	public boolean isImportarModeloLayoutWeb() {
		return importarModeloLayoutWeb;
	}
	public void setImportarModeloLayoutWeb(boolean importarModeloLayoutWeb) {
		this.importarModeloLayoutWeb = importarModeloLayoutWeb;
	}
	public boolean isAlertaReemiteEtiquetas() {
		return alertaReemiteEtiquetas;
	}
	/**
	 * Permite estorno por exame ao invés de apenas estorno do pedido inteiro?
	 */
	public boolean permiteEstornoPorExame() {
		// True only for INDLab and MercolabWS; every other protocol returns false.
		return this.equals(INDLab) || this.equals(MercolabWS);
	}
	
}
