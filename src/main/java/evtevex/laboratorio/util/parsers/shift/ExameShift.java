/*
 * Holds one Shift lab exam definition and converts it to and from the XML stored per branch and
 * external lab in examesshift. getExames loads the rows for that key and builds each object
 * through parseXml. parseXml reads the exam data, versions and field aliases, then calls
 * construirXml so the xml field holds regenerated text. construirXml writes the exam data, a fixed
 * result section and, for each version, one block per field alias expanded into seven fixed
 * sub-fields. codLabExterno and the two Evtevex mapping fields are not part of the XML and are
 * only filled through setters.
 */
package evtevex.laboratorio.util.parsers.shift;

import evtevex.comum.Conexao;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ExameShift {

	/**
	 * Text written to the PDF-format tag; when parsing, anything other than SIM counts as false.
	 */
	private static final String SIM = "SIM";
	private static final String NAO = "NAO";
	private static final String DATA_RESULTADO = "data", DATA_LIBERACAO = "Data da liberação do exame";
	private static final String HORA_RESULTADO = "hora", HORA_LIBERACAO = "Hora da liberação do exame";
	private static final String NOME_RESPONSAVEL = "nomeResponsavel" , RESPONSAVEL_LIBERACAO = "Responsável pela liberação do exame";
	
	/**
	 * xml holds the last text produced by construirXml, or whatever setXml stored.
	 */
	private String codigo, descricao, material, recipiente, data, xml;
	private boolean formatoPDF;
	private List<VersaoShift> versao;
	private String materialEvtevex;
	private String exameEvtevex;
	private Integer codLabExterno;
	
	public ExameShift() {
		this.versao = new ArrayList<VersaoShift>();
	}
	
	/**
	 * With null XML nothing is read, and every field, the version list included, stays null.
	 */
	public ExameShift(String xml) {
		parseXml(xml);
	}
	
	/**
	 * With importarResultado true the PDF-format tag is left out. The result section always
	 * carries the same literal keys and labels for date, time and responsible person, followed by
	 * the versions. If the builder fails, the error is shown, and whatever was built so far is
	 * still stored in xml and returned.
	 */
	public String construirXml(boolean importarResultado) {
		XMLStringBuilder xmlBui = new XMLStringBuilder();
		try {
			xmlBui.abrir(XmlShift.SHIFT.getTag());
			xmlBui.abrir(XmlShift.EXAME.getTag());
			xmlBui.escrever(XmlShift.CODIGO.getTag(), this.codigo);
			xmlBui.escrever(XmlShift.DESCRICAO.getTag(), this.descricao);
			xmlBui.escrever(XmlShift.DESCRICAO_MATERIAL.getTag(), this.material);
			xmlBui.escrever(XmlShift.RECIPIENTE.getTag(), this.recipiente);
			xmlBui.escrever(XmlShift.DATA.getTag(), this.data);
			if(!importarResultado) {
				xmlBui.escrever(XmlShift.FORMATO_PDF.getTag(), this.formatoPDF ? SIM : NAO);
			}
			xmlBui.abrir(XmlShift.RESULTADO.getTag());			
				xmlBui.escrever(XmlShift.DATA.getTag(), DATA_RESULTADO);
				xmlBui.escrever(XmlShift.DESCRICAO_DATA.getTag(), DATA_LIBERACAO);
				
				xmlBui.escrever(XmlShift.HORA.getTag(), HORA_RESULTADO);
				xmlBui.escrever(XmlShift.DESCRICAO_HORA.getTag(), HORA_LIBERACAO);
				xmlBui.escrever(XmlShift.RESPONSAVEL.getTag(), NOME_RESPONSAVEL);
				xmlBui.escrever(XmlShift.DESCRICAO_RESPONSAVEL.getTag(), RESPONSAVEL_LIBERACAO);
				xmlBui.abrir(XmlShift.VERSOES.getTag());
				this.getXmlVersoes(xmlBui);
				xmlBui.fechar(XmlShift.VERSOES.getTag());
			xmlBui.fechar(XmlShift.RESULTADO.getTag());
			xmlBui.fechar(XmlShift.EXAME.getTag());
			xmlBui.fechar(XmlShift.SHIFT.getTag());
		} catch (XMLStringBuilderException e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoShift");
		}
		this.xml = xmlBui.getXML();
		return xmlBui.getXML();
	}

	private void getXmlVersoes(XMLStringBuilder xmlBui) throws XMLStringBuilderException {
		for (VersaoShift v : versao) {
			xmlBui.abrir(XmlShift.VERSAO.getTag());
			xmlBui.escrever(XmlShift.CODIGO_VERSAO.getTag(), v.getVersao().toString());
			getXmlCampos(xmlBui, v);
			xmlBui.fechar(XmlShift.VERSAO.getTag());
		}
	}
	
	/**
	 * Each field alias becomes one CAMPOS block with seven CAMPO entries. Each entry's description
	 * is the fixed label plus the alias: alias "GLI" gives "Unidade de medida GLI" under code
	 * unidadeMedida.
	 */
	private void getXmlCampos(XMLStringBuilder xmlBui, VersaoShift v) throws XMLStringBuilderException {
		for (CampoShift campo : v.getCampos()) {
			xmlBui.abrir(XmlShift.CAMPOS.getTag());			
				xmlBui.escrever(XmlShift.APELIDO.getTag(), campo.getApelido());
				xmlBui.escrever(XmlShift.DESCRICAO_APELIDO.getTag(), campo.getDescricaoApelido());
					for (Map.Entry<String, String> cf : getCamposFixos().entrySet()) {
						xmlBui.abrir(XmlShift.CAMPO.getTag());
						xmlBui.escrever(XmlShift.CODIGO.getTag(), cf.getKey());
						xmlBui.escrever(XmlShift.DESCRICAO.getTag(), cf.getValue() + campo.getApelido());
						xmlBui.fechar(XmlShift.CAMPO.getTag());
					}						
				xmlBui.fechar(XmlShift.CAMPOS.getTag());			
		}	
	}

	/**
	 * A new HashMap is built on every call, so the seven entries come out in hash order, not in
	 * the order they are put here.
	 */
	private Map<String,String> getCamposFixos(){
		Map<String, String> camposFixos = new HashMap<String, String>();
		camposFixos.put("unidadeMedida", "Unidade de medida ");
		camposFixos.put("valorReferencia", "Valor de referência ");
		camposFixos.put("metodologia", "Metodologia ");
		camposFixos.put("culturaPositiva", "Cultura positiva ");
		camposFixos.put("tsaRealizado", "TSA realizado ");
		camposFixos.put("notaLaudo", "Nota laudo ");
		camposFixos.put("arquivoBase64", "Arquivo em base64 ");
		return camposFixos;
	}

	/**
	 * Values read here are stored untrimmed, unlike values passed through the setters.
	 */
	private void parseXml(String xml) {
		if(xml != null) {
			String exame = StringUtil.getValor(xml, XmlShift.EXAME.getTag());
			this.codigo = StringUtil.getValor(exame, XmlShift.CODIGO.getTag());
			this.descricao = StringUtil.getValor(exame, XmlShift.DESCRICAO.getTag());
			this.material = StringUtil.getValor(exame, XmlShift.DESCRICAO_MATERIAL.getTag());
			this.recipiente = StringUtil.getValor(exame, XmlShift.RECIPIENTE.getTag());
			this.data = StringUtil.getValor(exame, XmlShift.DATA.getTag());
			this.formatoPDF = StringUtil.getValor(exame, XmlShift.FORMATO_PDF.getTag()).equals(SIM);
			
			/** Versoes */
			String xmlVersao = StringUtil.getValor(exame, XmlShift.VERSOES.getTag());
			List<VersaoShift> versoesShift = new ArrayList<VersaoShift>();
			// Versions and fields are paired by position. The i-th CODIGO_VERSAO value becomes the
			// number of the i-th VERSAO block, and inside that block the j-th APELIDO goes with
			// the j-th DESCRICAO_APELIDO. A version number that is not an integer makes
			// Integer.valueOf throw NumberFormatException.
			for(int i = 0; i < StringUtil.getValores(xmlVersao, XmlShift.VERSAO.getTag()).length; i++) {
				VersaoShift versaoShift = new VersaoShift();
				versaoShift.setVersao(Integer.valueOf(StringUtil.getValores(xmlVersao, XmlShift.CODIGO_VERSAO.getTag())[i]));
				String xmlCampo = StringUtil.getValores(xmlVersao, XmlShift.VERSAO.getTag())[i];			
				List<CampoShift> camposShift = new ArrayList<CampoShift>();
				for(int j = 0; j < StringUtil.getValores(xmlCampo, XmlShift.CAMPOS.getTag()).length; j++) {
					CampoShift campoShift = new CampoShift();
					campoShift.setApelido(StringUtil.getValores(xmlCampo, XmlShift.APELIDO.getTag())[j]);
					campoShift.setDescricaoApelido(StringUtil.getValores(xmlCampo, XmlShift.DESCRICAO_APELIDO.getTag())[j]);
					camposShift.add(campoShift);
				}
				versaoShift.setCampos(camposShift);
				versoesShift.add(versaoShift);
			}
			this.setVersao(versoesShift);
			// Regenerates the full form, PDF tag included, so xml reflects the parsed data rather
			// than the input text.
			this.construirXml(false);
		}	
	}
	
	/**
	 * The LinkedHashSet keeps the query's ordering by exam code and drops rows that equals treats
	 * as duplicates. Any exception, including a parse failure in one row, is shown, and the exams
	 * read up to that point are returned. The result set and the statement are each closed in
	 * their own finally block.
	 */
	public static Set<ExameShift> getExames(int filial, int codigoLabExterno){
		Set<ExameShift> exames = new LinkedHashSet<ExameShift>();
		String sql = "select shi_xml  from examesshift where fil_codigo = ? and lae_codigo = ? order by shi_codexame ";
		PreparedStatement prst = Conexao.getPreparedStatement(sql);
		try {
			prst.setInt(1, filial);
			prst.setInt(2, codigoLabExterno);
			ResultSet rs = null;		    
			try {
				rs = prst.executeQuery();
				while(rs.next()) {
					exames.add(new ExameShift(rs.getString("shi_xml")));
				}
			}finally{
				if(rs != null) {
					rs.close();
				}
			}		
		}catch(Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameRede");
		}finally {
			try {
				prst.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return exames;
	}
	
	/**
	 * True only when the SHIFT tag has non-blank content and an EXAME tag inside it also has
	 * non-blank content.
	 */
	public static boolean isXmlValido(String xml) {
		String valorShift = StringUtil.getValor(xml, XmlShift.SHIFT.getTag());
		if(valorShift != null && valorShift.trim().length() > 0) {
			String valorExame = StringUtil.getValor(valorShift, XmlShift.EXAME.getTag());
			if(valorExame != null && valorExame.trim().length() > 0){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(this.codLabExterno, this.codigo, this.data, this.descricao, this.material, this.recipiente, this.versao, this.exameEvtevex, this.materialEvtevex);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExameShift other = (ExameShift) obj;
		return Objects.equals(this.codLabExterno, other.codLabExterno) && Objects.equals(this.codigo, other.codigo)
				&& Objects.equals(this.data, other.data) && Objects.equals(this.descricao, other.descricao)
				&& Objects.equals(this.material, other.material) && Objects.equals(this.recipiente, other.recipiente)
				&& Objects.equals(this.versao, other.versao);
	}

	public String getCodigo() {
		return codigo;
	}

	/**
	 * This setter and the other trimming setters throw NullPointerException on null input.
	 */
	public void setCodigo(String codigo) {
		this.codigo = codigo.trim();
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao.trim();
	}

	public String getMaterialEvtevex(){
		return materialEvtevex;
	}

	public void setMaterialEvtevex(String codigoMaterial) {
		this.materialEvtevex = codigoMaterial;
	}
	
	public String getMaterial() {
		return material;
	}

	public void setMaterial(String descricaoMaterial) {
		this.material = descricaoMaterial.trim();
	}

	public String getRecipiente() {
		return recipiente;
	}

	public void setRecipiente(String recipiente) {
		this.recipiente = recipiente.trim();
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data.trim();
	}

	/**
	 * Not read from XML or by getExames; it stays null unless set here.
	 */
	public Integer getCodLabExterno() {
		return codLabExterno;
	}

	public void setCodLabExterno(Integer codLabExterno) {
		this.codLabExterno = codLabExterno;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	public boolean isFormatoPDF() {
		return formatoPDF;
	}

	public void setFormatoPDF(boolean formatoPDF) {
		this.formatoPDF = formatoPDF;
	}

	public List<VersaoShift> getVersao() {
		return versao;
	}

	public void setVersao(List<VersaoShift> versao) {
		this.versao = versao;
	}

	public String getExameEvtevex() {
		return exameEvtevex;
	}

	public void setExameEvtevex(String exameEvtevex) {
		this.exameEvtevex = exameEvtevex;
	}	
	
}
