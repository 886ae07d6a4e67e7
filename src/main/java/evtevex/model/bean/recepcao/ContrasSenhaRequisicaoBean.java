/*
 * Maps one row of the contrassenharequisicao table through field annotations that name each column
 * and mark the key, not-null and foreign-key columns. The two primary-key fields, filial and
 * contrasSenha, identify a row. toVO builds a ContrasSenhaRequisicaoVO from this bean's key and
 * reference fields.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.financeiro.ContrasSenhaVO;
import evtevex.model.vo.recepcao.ContrasSenhaRequisicaoVO;

import java.util.Date;

@DataBaseTable("contrassenharequisicao")
public class ContrasSenhaRequisicaoBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	
	@DataBaseField("cse_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ContrasSenhaVO contrasSenha;
	
	@DataBaseField("pac_codigo")
	@DataBaseForeignKey
	private PacienteVO paciente;
	
	@DataBaseField("con_codigo")
	@DataBaseFieldNotNull
	private ConvenioVO convenio;
	
	/**
	 * med_crm is the only column in this bean that carries the DataBaseMultipleKey mark, alongside
	 * its foreign-key mark.
	 */
	@DataBaseField("med_crm")
	@DataBaseForeignKey
	@DataBaseMultipleKey
	private MedicoVO medico;
	
	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;
	
	/**
	 * Holds a second UsuarioVO in column usr_codgerada, separate from usr_codigo, so the two user
	 * references can point to different users.
	 */
	@DataBaseField("usr_codgerada")
	@DataBaseForeignKey
	private UsuarioVO codigoGerada;
	
	@DataBaseField("cse_datahora")
	@FieldTimeStamp
	private Date dataHora;
	
	@DataBaseField("cse_datahoragerada")
	@FieldTimeStamp
	private Date dataHoraGerada;
	
	@DataBaseField("cse_valorbalcao")
	private Double valorBalcao;
	
	/**
	 * The return type is AbstractThreadBean, and this compiles because ContrasSenhaRequisicaoVO is
	 * an AbstractThreadBean; callers receive the VO through that supertype.
	 */
	@Override
	public AbstractThreadBean toVO() {
		ContrasSenhaRequisicaoVO csr = new ContrasSenhaRequisicaoVO();
		
		csr.setContrasSenha(this.contrasSenha);
		csr.setCodigoGerada(this.codigoGerada);
		csr.setConvenio(this.convenio);
		csr.setFilial(this.filial);
		csr.setMedico(this.medico);
		csr.setPaciente(this.paciente);
		csr.setUsuario(this.usuario);
		
		return csr;
	}
}
