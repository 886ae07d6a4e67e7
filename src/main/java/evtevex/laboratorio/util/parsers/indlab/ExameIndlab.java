/*
 * Represents one IndLab exam and converts it to and from the XML stored for it. parseXml fills the
 * code, description, TUSS, observations and a map of result fields, and getXml writes the same tag
 * tree back from those fields. The field map is the state both directions share: its keys join the
 * format number and the item number with a dash, and getQtdFormatos, getChavesFormato and
 * montaTagFormato regroup the fields by format when writing. Static helpers build instances from
 * database rows, either for each row of a given ResultSet or by querying the examesindlab table
 * for one external lab. Equality and hashing use only the exam code, so a set of these exams keeps
 * one entry per code.
 */
package evtevex.laboratorio.util.parsers.indlab;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ExameIndlab {

	public static final String TAG_PROTOCOLO = "indLab";
	public static final String TAG_EXAME = "exame";
	public static final String TAG_CODIGO_EXAME = "codigo";
	public static final String TAG_DESCRICAO_EXAME = "descricao"; 
	public static final String TAG_TUSS = "tuss";
	public static final String TAG_FORMATOS = "Formatos";
	public static final String TAG_FORMATO =  "formato";
	public static final String TAG_RESULTADOS = "resultados";
	public static final String TAG_OBSERVACOES_FIXAS = "observacoesFixas";
	public static final String TAG_OBSERVACOES_VARIAVEIS = "observacoesVariaveis";
	public static final String TAG_CAMPOS = "campos";
	public static final String TAG_CAMPO = "campo";
	public static final String TAG_ITEM_NUMERO = "itemNumero";
	public static final String TAG_ITEM_NOME = "itemNome";
	public static final String TAG_UNIDADE_MEDIDA = "unidadeMedida";
	public static final String TAG_VALOR_REFERENCIA = "valorReferencia";
	public static final String TAG_METODOLOGIA = "metodologia";
	
	public static final String EXAME_NAO_ADICIONADO = "Exame nao adicionado-";
	
	/**
	 * Result fields keyed as "formato-itemNumero", for example "2-15" for item 15 of format 2;
	 * getChavesFormato relies on every key holding that dash.
	 */
	private Map<String, CampoIndlab> camposRelacionamento;
	
	private String codigoExame;
	private String descricaoExame;
	private String tuss;
	
	/**
	 * A single pair for the whole exam: parseXml keeps the values from the last Formatos block,
	 * and getXml writes this same pair into every format.
	 */
	private String observacoesFixas = "";
	private String observacoesVariaveis = "";
	
	/**
	 * Filled only by the ResultSet constructor or by the setters; the XML methods neither read nor
	 * write these three.
	 */
	private String exameEvtevex;
	private String materialEvtevex;
	private String laboratorioExternoEvtevex;
	
	public ExameIndlab() {
		this.camposRelacionamento = new HashMap<String, CampoIndlab>();
	}
	
	public ExameIndlab(String xml) {
		this.camposRelacionamento = new HashMap<String, CampoIndlab>();
		parseXml(xml);
	}

	public ExameIndlab(String codigoExame, String descricaoExame, String tuss) {
		this.camposRelacionamento = new HashMap<String, CampoIndlab>();
		this.codigoExame = codigoExame;
		this.descricaoExame = descricaoExame;
		this.tuss = tuss;
	}
	
	/**
	 * Reads the exam, material and lab codes from their columns and then parses ele_xmllabexterno;
	 * a null XML column leaves code, description and TUSS null.
	 */
	public ExameIndlab(ResultSet res) throws SQLException {
		this.camposRelacionamento = new HashMap<String, CampoIndlab>();
		Funcoes.validarNaoNull(res, "res");
		this.exameEvtevex = res.getString("exa_codigo");
		this.materialEvtevex = res.getString("mco_codigo");
		this.laboratorioExternoEvtevex = res.getString("lae_codigo");
		parseXml(res.getString("ele_xmllabexterno"));
	}
	
	/**
	 * Writes indLab > exame > codigo, descricao, tuss, then one Formatos element per distinct
	 * format whose content comes from montaTagFormato.
	 */
	public String getXml() {
		
		XMLStringBuilder xml = new XMLStringBuilder();
		
		try {
			xml.abrir(TAG_PROTOCOLO);
			xml.abrir(TAG_EXAME);
			xml.escrever(TAG_CODIGO_EXAME, getCodigoExame().toString());
			xml.escrever(TAG_DESCRICAO_EXAME, getDescricaoExame());
			xml.escrever(TAG_TUSS, getTuss());
			// Each distinct format appears once, in the order getQtdFormatos returns, which
			// follows the map's iteration order rather than numeric order.
			for (Integer codFormato : getQtdFormatos() ) {
				xml.escrever(TAG_FORMATOS, montaTagFormato(codFormato));
			}
			xml.fechar(TAG_EXAME);
			xml.fechar(TAG_PROTOCOLO);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ExamesIndlab - getXML()");
		}

		return xml.getXML();
		
	}
	
	/**
	 * A null input leaves every field as it was; otherwise the field map is replaced rather than
	 * merged.
	 */
	public void parseXml(String xml) {
		if (xml != null) { 
            
			this.codigoExame = StringUtil.getValor(xml, TAG_CODIGO_EXAME);
            this.descricaoExame = StringUtil.getValor(xml, TAG_DESCRICAO_EXAME);
            this.tuss = StringUtil.getValor(xml, TAG_TUSS);
            this.camposRelacionamento = new HashMap<String, CampoIndlab>();
            for (String tagFormatos : StringUtil.getValores(xml, TAG_FORMATOS)) { 
            	String formato = StringUtil.getValor(tagFormatos, TAG_FORMATO);
            	// Overwritten on each Formatos block, so with two blocks only the second block's
            	// observations survive.
            	this.observacoesFixas = StringUtil.getValor(tagFormatos, TAG_OBSERVACOES_FIXAS);
            	this.observacoesVariaveis = StringUtil.getValor(tagFormatos, TAG_OBSERVACOES_VARIAVEIS);
            	for (String tagCampos : StringUtil.getValores(tagFormatos, TAG_CAMPOS)) {
	            	for (String tag : StringUtil.getValores(tagCampos, TAG_CAMPO)) {
	            		CampoIndlab campo = new CampoIndlab();
	            		// Integer.valueOf throws NumberFormatException when the formato or
	            		// itemNumero text is missing or not numeric, which aborts the rest of the
	            		// parse.
	            		campo.setFormato(Integer.valueOf(formato));
		        		       		
		        		campo.setItemNome(StringUtil.getValor(tag, TAG_ITEM_NOME));
		        		campo.setItemNumero(Integer.valueOf(StringUtil.getValor(tag, TAG_ITEM_NUMERO)));
		        		campo.setUnidadeMedida(StringUtil.getValor(tag, TAG_UNIDADE_MEDIDA));
		        		campo.setVlrReferencia(StringUtil.getValor(tag, TAG_VALOR_REFERENCIA));
		        		campo.setMetodologia(StringUtil.getValor(tag, TAG_METODOLOGIA));
		        		// The key uses the raw tag texts, so formato "2" and item "15" give
		        		// "2-15"; a repeated key replaces the earlier field.
		        		String chaveRegistro = formato.toString() + "-" + StringUtil.getValor(tag, TAG_ITEM_NUMERO);
		        		addCamposRelacionamento(chaveRegistro, campo);
	            	}
	            }
		        
            	this.camposRelacionamento = getCamposRelacionamento();
            }
        }
	}
	
	/**
	 * Builds one exam per row; because equality is by exam code, a later row whose XML has a code
	 * already present is not added.
	 */
	public static Set<ExameIndlab> getExames(ResultSet res) throws SQLException {
		Funcoes.validarNaoNull(res, "res");
		Set<ExameIndlab> list = new HashSet<ExameIndlab>();
		// first() moves the cursor back to the first row, which needs a scrollable ResultSet; an
		// empty result gives an empty set.
		if (res.first()) {
			do {
				list.add(new ExameIndlab(res));
			} while (res.next());
		}
		return list;
	}
	
	/**
	 * Returns the exams of one external lab in the default branch, ordered by exam code; an
	 * invalid code or a null statement gives an empty list without a query.
	 */
	public static List<ExameIndlab> getExamesImportados(String codigoLabExterno) {
		List<ExameIndlab> exames = new ArrayList<ExameIndlab>();
		Statement st = Conexao.getStatement();
		ResultSet res;
		String SQL = "";
		// o código do laboratório é concatenado na consulta, então só aceita dígitos
		if (st != null && codigoLabExterno != null && codigoLabExterno.trim().matches("\\d+")) {
			try {
				StringBuilder bui = new StringBuilder();
				bui.append(" SELECT * \n");
				bui.append(" FROM examesindlab \n");
				bui.append(" WHERE fil_codigo = ").append(Variaveis.filialPadrao).append(" AND \n");
				bui.append(" lae_codigo = ").append(codigoLabExterno.trim()).append(" \n");
				bui.append(" ORDER BY inl_codigoexame ");
				SQL = bui.toString();
				res = Conexao.executeQuery(st, SQL);
				while (res.next()) {
					ExameIndlab exa = new ExameIndlab(res.getString("inl_xml"));
					// The exam code column replaces the code read from the row's XML.
					exa.setCodigoExame(res.getString("inl_codigoexame"));
					exames.add(exa);
				}

			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace());
			}
		}

		return exames;
	}
	
	/**
	 * Valid only when the indLab tag has non-blank content and a non-blank codigo inside it;
	 * "<indLab><codigo> </codigo></indLab>" is rejected.
	 */
	public static boolean isXmlValido(String xml) {

        String vlrIndLab = StringUtil.getValor(xml, TAG_PROTOCOLO);
        if (vlrIndLab != null && vlrIndLab.trim().length() > 0) {
            String valorExame = StringUtil.getValor(vlrIndLab, TAG_CODIGO_EXAME);
            if (valorExame != null && valorExame.trim().length() > 0) {
                return true;
            }
        }
        return false;
    }
	
	/**
	 * Writes the format number, then a resultados block with the exam-wide observations and one
	 * campo element per field of that format.
	 */
	private String montaTagFormato(Integer codFormato) throws XMLStringBuilderException {
		ArrayList<String> formato = getChavesFormato(codFormato);
		XMLStringBuilder xml = new XMLStringBuilder();
		xml.escrever(TAG_FORMATO, String.valueOf(codFormato));
		xml.abrir(TAG_RESULTADOS);
		xml.escrever(TAG_OBSERVACOES_FIXAS, getObservacoesFixas());
		xml.escrever(TAG_OBSERVACOES_VARIAVEIS, getObservacoesVariaveis());
		
		xml.abrir(TAG_CAMPOS);
		
		// Fields come out in the map's iteration order, not sorted by item number.
		for (String campos : formato) {
			CampoIndlab campo = this.camposRelacionamento.get(campos);
   			xml.abrir(TAG_CAMPO);
   			xml.escrever(TAG_ITEM_NUMERO, String.valueOf(campo.getItemNumero()));
   			xml.escrever(TAG_ITEM_NOME, campo.getItemNome());
   			xml.escrever(TAG_UNIDADE_MEDIDA, campo.getUnidadeMedida());
   			xml.escrever(TAG_VALOR_REFERENCIA, campo.getVlrReferencia());
   			xml.escrever(TAG_METODOLOGIA, campo.getMetodologia());
   			xml.fechar(TAG_CAMPO);
		}

		xml.fechar(TAG_CAMPOS);
		xml.fechar(TAG_RESULTADOS);
		
		return xml.getXML();
	}
	
	/**
	 * Collects the keys whose text before the first dash equals the decimal form of codFormato;
	 * for keys "1-3", "2-1", "1-5" and format 1 it returns "1-3" and "1-5".
	 */
	private ArrayList<String> getChavesFormato(Integer codFormato){
		
		ArrayList<String> chaves = new ArrayList<>();
		String numeroFormato = "";
		
		for (String campos : this.camposRelacionamento.keySet()) {
			// A key without a dash gives index -1, and substring(0, -1) throws.
			int index = campos.indexOf("-");
			numeroFormato = campos.substring(0, index);
			if (numeroFormato.equals(String.valueOf(codFormato))) {
				
				if (chaves.isEmpty()) {
					chaves.add(campos);
				}
				else { 
					index = chaves.get(0).indexOf("-");
					if(numeroFormato.equals(chaves.get(0).substring(0, index)))
						chaves.add(campos);
				}
					
			}
					
		}
		
		return chaves;
	}
	
	/**
	 * Lists each format number once: every time a later equal value is found, one copy is removed
	 * from the clone, so [1, 2, 1, 1] becomes [2, 1].
	 */
	private ArrayList<Integer> getQtdFormatos() {
		ArrayList<Integer> formatos = new ArrayList<>();
		ArrayList<Integer> retorno = new ArrayList<>();
		
		if (this.camposRelacionamento != null) {
			for (String campos : this.camposRelacionamento.keySet()) {
				CampoIndlab campo = camposRelacionamento.get(campos);
				formatos.add(campo.getFormato());
	        }
			retorno = (ArrayList<Integer>)formatos.clone();
			int qtd = formatos.size();
			for (int i=0; i<qtd; i++) {
				for (int j=i+1; j<qtd; j++) {
					if (formatos.get(i).equals(formatos.get(j))) {
						// The argument is an Integer, so remove(Object) is chosen and deletes the
						// first equal element instead of treating the value as an index.
						retorno.remove(formatos.get(j));
						break;
					}
				}
			}
		}
		
		return retorno;
	}
	
	/**
	 * Appends zeros on the right; a text longer than casas comes back unchanged, and a null text
	 * throws at the String copy.
	 */
	public static String preencheZero(String texto, int casas) {
		String retorno = new String(texto);
		if (texto.length() > casas)
			return texto;
		
		// Runs casas - length + 1 times, so "12" with casas 4 gets three zeros and becomes
		// "12000", and a text exactly casas long gains one zero.
		for (int i = 0; i <= casas - texto.length(); i++) {
			retorno = retorno + "0";
		}
		return retorno;
	}

	public Map<String, CampoIndlab> getCamposRelacionamento() {
		return camposRelacionamento;
	}

	/**
	 * Uses Map.put, so adding a key that is already present replaces its field.
	 */
	public void addCamposRelacionamento(String campo, CampoIndlab valor) {
		this.camposRelacionamento.put(campo, valor);
	}

	public void setCamposRelacionamento(Map<String, CampoIndlab> camposRelacionamento) {
		this.camposRelacionamento = camposRelacionamento;
	}

	public String getCodigoExame() {
		return codigoExame;
	}

	public void setCodigoExame(String codigoExame) {
		this.codigoExame = codigoExame;
	}

	public String getDescricaoExame() {
		return descricaoExame;
	}

	public void setDescricaoExame(String descricaoExame) {
		this.descricaoExame = descricaoExame;
	}

	public String getTuss() {
		return tuss;
	}

	public void setTuss(String tuss) {
		this.tuss = tuss;
	}

	public String getExameEvtevex() {
		return exameEvtevex;
	}

	public void setExameEvtevex(String exameEvtevex) {
		this.exameEvtevex = exameEvtevex;
	}

	public String getMaterialEvtevex() {
		return materialEvtevex;
	}

	public void setMaterialEvtevex(String materialEvtevex) {
		this.materialEvtevex = materialEvtevex;
	}

	public String getLaboratorioExternoEvtevex() {
		return laboratorioExternoEvtevex;
	}

	public void setLaboratorioExternoEvtevex(String laboratorioExternoEvtevex) {
		this.laboratorioExternoEvtevex = laboratorioExternoEvtevex;
	}

	public String getObservacoesFixas() {
		return observacoesFixas;
	}

	public void setObservacoesFixas(String observacoesFixas) {
		this.observacoesFixas = observacoesFixas;
	}

	public String getObservacoesVariaveis() {
		return observacoesVariaveis;
	}

	public void setObservacoesVariaveis(String observacoesVariaveis) {
		this.observacoesVariaveis = observacoesVariaveis;
	}
	
	/**
	 * Hashes only the exam code, matching equals; two exams with null codes are equal to each
	 * other.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(this.codigoExame);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExameIndlab other = (ExameIndlab) obj;
		return Objects.equals(this.codigoExame, other.codigoExame);
	}
	
}
