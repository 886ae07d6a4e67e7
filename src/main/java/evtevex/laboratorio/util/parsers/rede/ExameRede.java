/*
 * Holds one Rede exam (code, description, material and a list of CampoRede fields) and converts it
 * to and from the XML kept in the red_xml column of examesrede. getExames rebuilds stored exams
 * through the XML constructor, and getXML writes the rede/exame/campos tree that setXML reads
 * back. Equality and hashing use only the exam code, ignoring case, so sets of exams deduplicate
 * by code and set operations between imported and stored exams match on it. The Evtevex exam and
 * material are filled in by callers to record the link and are never part of the XML.
 */
package evtevex.laboratorio.util.parsers.rede;

import evtevex.comum.Conexao;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * Esta classe abstrai os dados gerados pela exportacao de exames do
 * Laboratorio da Rede, usados no vinculo com os exames e materiais do Evtevex.
 * 
 */
public class ExameRede {
	
	/**
	 * Tag names shared by getXML, setXML and isXmlValido; changing one changes both what is
	 * written and what already stored XML is read from.
	 */
	public static final String TAG_REDE = "rede";
	public static final String TAG_EXAME = "exame";
	public static final String TAG_CODIGO = "codigo";
	public static final String TAG_DESCRICAO = "descricao";
	public static final String TAG_CAMPOS = "campos";
	public static final String TAG_CAMPO = "campo";
	
	
	private String codigo;
	private String descricao;
	/**
	 * The code/description constructor sets 0 and an empty description, but the XML constructor
	 * leaves both null because setXML does not read material.
	 */
	private Integer codigoMaterial;
	private String descricaoMaterial;
	
	
	/**
	 * Informacoes usadas no vinculo
	 */
	private String exameEvtevex;
	/**
	 * Filled from mco_codigo when existing links are read; together with exameEvtevex it selects
	 * the Evtevex exam/material row that rewritten XML is saved under.
	 */
	private Integer materialEvtevex;
	
	/**
	 * Starts empty and grows through setCampo and setXML; after setCampos, later setCampo calls
	 * append to the list that was passed in.
	 */
	private List<CampoRede> campos = new ArrayList<CampoRede>();

	public ExameRede(String codigo, String descricao) {
		this.codigo 		= codigo;
		this.descricao 		= descricao;
		this.codigoMaterial = 0;
		this.descricaoMaterial = "";
	}

	/**
	 * Material values stay null here unless set afterwards, as loadExamesRede does from table
	 * columns.
	 */
	public ExameRede(String xml) {
		setXML(xml);
	}
	
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Integer getCodigoMaterial() {
		return codigoMaterial;
	}
	
	public void setCodigoMaterial(Integer codigoMaterial) {
		this.codigoMaterial = codigoMaterial;
		
	}

	public String getDescricaoMaterial() {
		return descricaoMaterial;
	}
	
	public void setDescricaoMaterial(String descricaoMaterial) {
		this.descricaoMaterial = descricaoMaterial;
	}


	public String getExameEvtevex() {
		return exameEvtevex;
	}

	public void setExameEvtevex(String exameEvtevex) {
		this.exameEvtevex = exameEvtevex;
	}

	public Integer getMaterialEvtevex() {
		return materialEvtevex;
	}

	public void setMaterialEvtevex(Integer materialEvtevex) {
		this.materialEvtevex = materialEvtevex;
	}

	public List<CampoRede> getCampos() {
		return campos;
	}

	public void setCampos(List<CampoRede> campos) {
		this.campos = campos;
	}
	
	/**
	 * Appends one field; it does not replace the list.
	 */
	public void setCampo(CampoRede campo) {
		this.campos.add(campo);
	}
	
	/**
	 * Results follow red_codexame order, and the LinkedHashSet drops a later exam whose code
	 * equals an earlier one ignoring case. Any failure is logged and the exams read so far are
	 * returned, so an empty set can mean no rows or an error.
	 */
	public static Set<ExameRede> getExames(int filial, int codigoLabExterno) {
		Set<ExameRede> exames = new LinkedHashSet<ExameRede>();
		
		String sql = "select red_xml from examesrede where fil_codigo = ? and lae_codigo = ? order by red_codexame";
		
		PreparedStatement prst = Conexao.getPreparedStatement(sql);
		try {
			prst.setInt(1, filial);
			prst.setInt(2, codigoLabExterno);
			ResultSet rs = null;
			try {
				 rs = prst.executeQuery();
				while(rs.next()){
					exames.add(new ExameRede(rs.getString("red_xml")));
				}
			}finally{
				// rs stays null when executeQuery throws, so the result set is closed only if it
				// was opened.
				if(rs != null){
					rs.close();
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), ExameRede.class.getSimpleName());
		}finally{
			// The statement is closed even after a logged failure; a failure while closing is only
			// printed.
			try {
				prst.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return exames;
	}
	
	/**
	 * Only code, description and fields are written. Material and the Evtevex link are not written.
	 * If the builder fails, the error is logged and whatever was built so far is returned.
	 */
	public String getXML() {
		XMLStringBuilder xml = new XMLStringBuilder();
		try {
			xml.abrir(TAG_REDE);
			
			xml.abrir(TAG_EXAME);
			xml.escrever(TAG_CODIGO, getCodigo());
			xml.escrever(TAG_DESCRICAO, getDescricao());
			xml.abrir(TAG_CAMPOS);
			// setXML later reads these entries back as campo elements inside campos.
			for(CampoRede campo: campos) {
				campo.escreveXml(xml);
			}
			xml.fechar(TAG_CAMPOS);
			xml.fechar(TAG_EXAME);
			
			xml.fechar(TAG_REDE);
			
		} catch (XMLStringBuilderException e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), ExameRede.class.getSimpleName());
		}
		return xml.getXML();
	}

	/**
	 * codigo and descricao come from inside the exame element, but the fields come from the first
	 * campos element found anywhere in the whole string.
	 */
	private void setXML(String xml) {
		String exame = StringUtil.getValor(xml, TAG_EXAME);
		this.codigo 	= StringUtil.getValor(exame, TAG_CODIGO);
		this.descricao 	= StringUtil.getValor(exame, TAG_DESCRICAO);
		
		for(String xmlCampo: StringUtil.getValores(StringUtil.getValor(xml, TAG_CAMPOS), TAG_CAMPO, true)) {
			this.campos.add(new CampoRede(xmlCampo));
		}
	}
	
	
	/**
	 * Valid only when a rede element has non-blank content and an exame element inside it also has
	 * non-blank content; null from StringUtil.getValor counts as invalid, and fields are not
	 * checked.
	 */
	public static boolean isXmlValido(String xml) {
		String valorRede = StringUtil.getValor(xml, ExameRede.TAG_REDE);
		if(valorRede != null && valorRede.trim().length() > 0) {
			String valorExame = StringUtil.getValor(valorRede, ExameRede.TAG_EXAME);
			if(valorExame != null && valorExame.trim().length() > 0) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof ExameRede) {
			ExameRede outroExame = (ExameRede) obj;
			return outroExame.getCodigo().equalsIgnoreCase(codigo);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Each character goes through upper then lower case before the usual base-31 hash, so
		// codes equal under equalsIgnoreCase, such as "Glic" and "GLIC", get the same hash, as
		// equals requires.
		int hash = 0;
		for(int i = 0; i < codigo.length(); i++) {
			hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(codigo.charAt(i)));
		}
		return hash;
	}
	
}
