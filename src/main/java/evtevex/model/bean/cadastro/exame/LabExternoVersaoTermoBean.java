/*
 * Keeps one versao of a termo string for a filial and labExterno, with an update timestamp and an
 * acceptance timestamp and user, annotated for the labexternoversaotermo table. filial, labExterno
 * and versao together are flagged as the primary key. Each setter stores its value and reports the
 * Java field name to the inherited addCampoAlterado. toVO copies all seven fields into a new
 * LabExternoVersaoTermoVO.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.cadastro.exame.LabExternoVersaoTermoVO;

import java.util.Date;

@DataBaseTable("labexternoversaotermo")
public class LabExternoVersaoTermoBean extends AbstractThreadBean{
	
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField("lae_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private LabExternoVO labExterno;
	
	@DataBaseField("lat_versao")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private String versao;
	
	@DataBaseField("lat_datahoraatualizacao")
	@FieldTimeStamp
	private Date dataHoraAtualizacao;
	
	@DataBaseField("lat_termo")
	private String termo;
	
	/**
	 * Neither dataHoraAceite nor usuarioAceite is marked DataBaseFieldNotNull, unlike the three
	 * key fields. Both may therefore stay null on a bean whose acceptance setters were never
	 * called.
	 */
	@DataBaseField("lat_datahoraaceite")
	@FieldTimeStamp
	private Date dataHoraAceite;
	
	/**
	 * Like filial, and unlike labExterno, this is marked DataBaseForeignKey. Its column name
	 * usr_codaceite does not share the lat_ prefix of the other columns.
	 */
	@DataBaseField("usr_codaceite")
	@DataBaseForeignKey
	private UsuarioVO usuarioAceite;

	public FilialVO getFilial() {
		return filial;
	}
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public LabExternoVO getLabExterno() {
		return labExterno;
	}
	public void setLabExterno(LabExternoVO labExterno) {
		this.labExterno = labExterno;
		addCampoAlterado("labExterno");
	}

	public String getVersao() {
		return versao;
	}
	/**
	 * versao is part of the key together with filial and labExterno. The same pair can therefore
	 * hold several rows that differ only by this string.
	 */
	public void setVersao(String versao) {
		this.versao = versao;
		addCampoAlterado("versao");
	}

	public Date getDataHoraAtualizacao() {
		return dataHoraAtualizacao;
	}
	public void setDataHoraAtualizacao(Date dataHoraAtualizacao) {
		this.dataHoraAtualizacao = dataHoraAtualizacao;
		addCampoAlterado("dataHoraAtualizacao");
	}

	public String getTermo() {
		return termo;
	}
	public void setTermo(String termo) {
		this.termo = termo;
		addCampoAlterado("termo");
	}


	public Date getDataHoraAceite() {
		return dataHoraAceite;
	}
	public void setDataHoraAceite(Date dataHoraAceite) {
		this.dataHoraAceite = dataHoraAceite;
		addCampoAlterado("dataHoraAceite");
	}

	public UsuarioVO getUsuarioAceite() {
		return usuarioAceite;
	}
	public void setUsuarioAceite(UsuarioVO usuarioAceite) {
		this.usuarioAceite = usuarioAceite;
		addCampoAlterado("usuarioAceite");
	}
	
	/**
	 * This passes every field, the acceptance pair included, to a fresh VO. If no setter was
	 * called, the VO gets nulls throughout.
	 */
	@Override
	public AbstractThreadBean toVO() {
		LabExternoVersaoTermoVO vo = new LabExternoVersaoTermoVO();
		vo.setDataHoraAceite(dataHoraAceite);
		vo.setDataHoraAtualizacao(dataHoraAtualizacao);
		vo.setFilial(filial);
		vo.setLabExterno(labExterno);
		vo.setTermo(termo);
		vo.setUsuarioAceite(usuarioAceite);
		vo.setVersao(versao);
		return vo;
	}

	
}
