/*
 * Models one external-lab exam parsed from its stored XML (code, description, material and its
 * result fields) and writes it back to XML. Exams load from a result set row or from the
 * examesbalague table, and they are deduplicated in hash sets through equals and hashCode, which
 * compare only the numeric code.
 */
package evtevex.laboratorio.util.parsers.balague;

import evtevex.comum.Conexao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExameBalague {

	public static final String TAG_BALAGUE = "balague";
	public static final String TAG_EXAME = "exame";
	public static final String TAG_CODIGO = "codigo";
	public static final String TAG_DESCRICAO = "descricao";
	public static final String TAG_MATERIAL = "material";
	public static final String TAG_CAMPOS = "campos";
	private Integer codigo;
	private String descricao;
	private String material;

	/**
	 * These come only from a result set row or setters, never from the XML, and getXml does not
	 * write them.
	 */
	private String exameEvtevex;
	private String materialEvtevex;
	private Date dataAlteracao;
	private Date dataResultado;
	
	/**
	 * getCampos exposes a read-only view, so callers add fields through addCampo.
	 */
	private List<CampoBalague> campos = new ArrayList<CampoBalague>();
	
	public ExameBalague(){
		
	}
	
	public ExameBalague(ResultSet res) throws SQLException{
		Funcoes.validarNaoNull(res, "res");
		exameEvtevex = res.getString("exa_codigo");
		materialEvtevex = res.getString("mco_codigo");
		// Reads the exam XML from the ele_xmllabexterno column and the local exam and material
		// codes from the same row.
		parseXml(res.getString("ele_xmllabexterno"));
	}

	public ExameBalague(String xml) {
		parseXml(xml);
	}
	
	/**
	 * Null XML leaves every field unset and campos empty. Otherwise the code must parse as an
	 * integer, and each campo element becomes a field, replacing any earlier list.
	 */
	private void parseXml(String xml) {
		if(xml != null){
			String exame = StringUtil.getValor(xml, TAG_EXAME);
			codigo = Integer.parseInt(StringUtil.getValor(exame, TAG_CODIGO));
			descricao = StringUtil.getValor(exame, TAG_DESCRICAO);
			material = StringUtil.getValor(exame, TAG_MATERIAL);
			campos = new ArrayList<CampoBalague>();
			for(String campo : StringUtil.getValores(xml, "campo")){
				CampoBalague cb = new CampoBalague();
				cb.setCodigo(StringUtil.getValor(campo, "codigo"));
				cb.setComentario(StringUtil.getValor(campo, "comentario"));
				addCampo(cb);
			}
		}
	}

	public Integer getCodigo() {
		return codigo;
	}


	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}


	public String getDescricao() {
		return descricao;
	}


	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}


	public String getMaterial() {
		return material;
	}


	public void setMaterial(String material) {
		this.material = material;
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


	public Date getDataAlteracao() {
		return dataAlteracao;
	}


	public void setDataAlteracao(Date dataAlteracao) {
		this.dataAlteracao = dataAlteracao;
	}


	public Date getDataResultado() {
		return dataResultado;
	}


	public void setDataResultado(Date dataResultado) {
		this.dataResultado = dataResultado;
	}

	public List<CampoBalague> getCampos() {
		return Collections.unmodifiableList(campos);
	}

	public void addCampo(CampoBalague campo){
		campos.add(campo);
	}

	public String getXml() {
		XMLStringBuilder xml = new XMLStringBuilder();
		try{
			xml.abrir(TAG_BALAGUE);{
				xml.abrir(TAG_EXAME);{
					// A null code is written as the text "null".
					xml.escrever(TAG_CODIGO, String.valueOf(getCodigo()));
					xml.escrever(TAG_DESCRICAO, getDescricao());
					xml.escrever(TAG_MATERIAL, getMaterial());
					xml.abrir(TAG_CAMPOS);{
						for(CampoBalague campo : campos)
							campo.escreveXml(xml);
					}xml.fechar(TAG_CAMPOS);
				}xml.fechar(TAG_EXAME);
			}xml.fechar(TAG_BALAGUE);
		}catch (XMLStringBuilderException e) {
			// If building fails, the error is logged and whatever was built so far is still
			// returned.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameBalague");
		}
		return xml.getXML();
	}

	public static Set<ExameBalague> getExames(ResultSet res) throws SQLException {
		Funcoes.validarNaoNull(res, "res");
		HashSet<ExameBalague> set = new HashSet<ExameBalague>();

		// res.first() needs a result set that can move back to its first row; an empty set returns
		// an empty collection.
		if(res.first()){
			do{
				// Exams with an equal code keep only the first one added, because HashSet.add
				// leaves an existing equal element in place.
				set.add(new ExameBalague(res));
			}while(res.next());
		}
		return set;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and the hash both use only codigo, so two exams with the same code but
		// different fields count as one.
		if(obj instanceof ExameBalague)
			return codigo.equals(((ExameBalague)obj).getCodigo());
		return false;
	}
	
	@Override
	public int hashCode() {
		return codigo.hashCode();
	}

	public static boolean isXmlValido(String xml) {
		// Valid means a balague element with non-blank content that itself contains a non-blank
		// exame element; fields and the code are not checked.
		String valorBalague = StringUtil.getValor(xml, TAG_BALAGUE);
		if(valorBalague != null && valorBalague.trim().length() > 0){
			String valorExame = StringUtil.getValor(valorBalague, TAG_EXAME);
			if(valorExame != null && valorExame.trim().length() > 0){
				return true;
			}
		}
		return false;
	}

	public static Set<ExameBalague> getExames(Integer filial, Integer codigoLaboratorio) throws SQLException{
		StringBuilder bui = new StringBuilder("Select");
		bui.append(" bal_xml from examesbalague ");
		// Both values are appended directly into the SQL text.
		bui.append(" where fil_codigo = ").append(filial);
		bui.append(" and lae_codigo = ").append(codigoLaboratorio);
		bui.append(" order by bal_descricaoexame ");
		Statement st = Conexao.getStatement();
		ResultSet res = Conexao.executeQuery(st,bui);
		
		// The query's order by description is not kept, because the results go into a HashSet.
		Set<ExameBalague> exames = new HashSet<ExameBalague>();
		
		while(res.next()){
			exames.add(new ExameBalague(res.getString("bal_xml")));
		}
		
		// The statement is closed only after every row has been read.
		Conexao.fecharStatement(st);
		
		return exames;
	}
	
}
