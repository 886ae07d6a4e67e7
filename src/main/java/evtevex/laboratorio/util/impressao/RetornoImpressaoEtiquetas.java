/*
 * Collects everything a label-printing run reports: whether it printed, labels generated locally
 * and per external lab, return messages, the exams and records involved, batch file data and a
 * pending reprint question. Both external-lab maps are created on first access and stored, while
 * the local label list is replaced by an empty list that is not stored. Other fields have plain
 * accessors and keep Java defaults until set.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.laboratorio.triagem.externo.exportadores.db2.ParseErroRetornoWebServiceDB;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ListaExameMaterial;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.util.tabela.Registro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RetornoImpressaoEtiquetas {
	private boolean imprimiu;
	
	/**
	 * Label byte arrays grouped under a string key, one list per key.
	 */
	private Map<String, List<byte[]>> etiquetasLabExterno;
	
	//Etiquetas geradas no Evtevex (para imprimir localmente)
	private List<byte[]> etiquetasEvtevex;
	
	/**
	 * Return messages keyed by string, created and stored on first access.
	 */
	private Map<String, String> mensagensRetornoLabExterno;
	
	private List<ExameMaterial> exames;
	
	private List<ExameRequisicaoVO> examesRequisicao;
	
	/**
	 * Stays 0 until a batch code is set.
	 */
	private int codigoLote;
	
	private ArrayList<Registro> registros; 
	
    private ListaExameMaterial<ExameMaterial> examesMaterial;
    
    private boolean faltaDadosAdicionais;
    
    private String texto;
    
    private boolean configValida;
    
    private String xmlLote;
    
    private String nomeArquivoLote;
    
    private String extensaoArquivo;
    
    /**
     * Together with the message and answer fields below, carries a reprint question to the caller
     * and its reply.
     */
    private boolean perguntaReimprimir;
    
    private String mensagemPerguntaReimprimir;
    
    private String respostaReimprimir;
    
    private List<ParseErroRetornoWebServiceDB> listaErroRetornoDB;
    
    
	public String getMensagemPerguntaReimprimir() {
		return mensagemPerguntaReimprimir;
	}

	public void setMensagemPerguntaReimprimir(String mensagemPerguntaReimprimir) {
		this.mensagemPerguntaReimprimir = mensagemPerguntaReimprimir;
	}

	public boolean isPerguntaReimprimir() {
		return perguntaReimprimir;
	}

	public void setPerguntaReimprimir(boolean perguntaReimprimir) {
		this.perguntaReimprimir = perguntaReimprimir;
	}

	public String getRespostaReimprimir() {
		return respostaReimprimir;
	}

	public void setRespostaReimprimir(String respostaReimprimir) {
		this.respostaReimprimir = respostaReimprimir;
	}

	public boolean isConfigValida() {
		return configValida;
	}

	public void setConfigValida(boolean configValida) {
		this.configValida = configValida;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public List<byte[]> getEtiquetasEvtevex() {
		// A missing list yields a fresh empty list that is not stored, so adding to it changes
		// nothing here; call the setter to keep labels.
		return etiquetasEvtevex == null? new ArrayList<byte[]>() : etiquetasEvtevex;
	}

	public void setEtiquetasEvtevex(List<byte[]> etiquetasEvtevex) {
		this.etiquetasEvtevex = etiquetasEvtevex;
	}

	public ListaExameMaterial<ExameMaterial> getExamesMaterial() {
		return examesMaterial;
	}

	public void setExamesMaterial(ListaExameMaterial<ExameMaterial> examesMaterial) {
		this.examesMaterial = examesMaterial;
	}

	public ArrayList<Registro> getRegistros() {
		return registros;
	}

	public void setRegistros(ArrayList<Registro> registros) {
		this.registros = registros;
	}

	public int getCodigoLote() {
		return codigoLote;
	}

	public void setCodigoLote(int codigoLote) {
		this.codigoLote = codigoLote;
	}

	public List<ExameRequisicaoVO> getExamesRequisicao() {
		return examesRequisicao;
	}

	public void setExamesRequisicao(List<ExameRequisicaoVO> examesRequisicao) {
		this.examesRequisicao = examesRequisicao;
	}

	public List<ExameMaterial> getExames() {
		return exames;
	}

	public void setExames(List<ExameMaterial> exames) {
		this.exames = exames;
	}

	public boolean isImprimiu() {
		return imprimiu;
	}

	public void setImprimiu(boolean imprimiu) {
		this.imprimiu = imprimiu;
	}

	public boolean isFaltaDadosAdicionais() {
		return faltaDadosAdicionais;
	}

	public void setFaltaDadosAdicionais(boolean faltaDadosAdicionais) {
		this.faltaDadosAdicionais = faltaDadosAdicionais;
	}

	/**
	 * Unlike the Evtevex labels, the empty map created here is stored, so callers can put entries
	 * into the returned map.
	 */
	public Map<String, List<byte[]>> getEtiquetasLabExterno() {
		etiquetasLabExterno = etiquetasLabExterno == null? new HashMap<String, List<byte[]>>() : etiquetasLabExterno;
		return etiquetasLabExterno;
	}

	public void setEtiquetasLabExterno(Map<String, List<byte[]>> etiquetasLabExterno) {
		this.etiquetasLabExterno = etiquetasLabExterno;
	}

	public Map<String, String> getMensagensRetornoLabExterno() {
		// Created once and stored, so entries put into the returned map stay in this object.
		mensagensRetornoLabExterno = mensagensRetornoLabExterno == null? new HashMap<String, String>() : mensagensRetornoLabExterno;
		return mensagensRetornoLabExterno;
	}

	public void setMensagensRetornoLabExterno(Map<String, String> mensagensRetornoLabExterno) {
		this.mensagensRetornoLabExterno = mensagensRetornoLabExterno;
	}

	public String getXmlLote() {
		return xmlLote;
	}

	public void setXmlLote(String xmlLote) {
		this.xmlLote = xmlLote;
	}

	public String getNomeArquivoLote() {
		return nomeArquivoLote;
	}

	public void setNomeArquivoLote(String nomeArquivoLote) {
		this.nomeArquivoLote = nomeArquivoLote;
	}

	public String getExtensaoArquivo() {
		return extensaoArquivo;
	}

	public void setExtensaoArquivo(String extensaoArquivo) {
		this.extensaoArquivo = extensaoArquivo;
	}
	
	public List<ParseErroRetornoWebServiceDB> getListaErroRetornoDB() {
		return listaErroRetornoDB;
	}

	public void setListaErroRetornoDB(List<ParseErroRetornoWebServiceDB> listaErroRetornoDB) {
		this.listaErroRetornoDB = listaErroRetornoDB;
	}
}
