/*
 * Maps a row of logemail keyed by filial and a Long code. The row holds a timestamp, a status, an
 * address, a message, a subject, a byte attachment with its extension and an origin. It also holds
 * links to a request and a patient, plus two plain code strings. Every setter stores its value and
 * passes the field's name to addCampoAlterado, and toVO builds no VO.
 */
package evtevex.model.bean.exportadores;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.util.Date;

@DataBaseTable("logemail")
public class LogEmailBean extends AbstractThreadBean {
    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    /**
     * Second key field; together with filial it identifies the entry, and it is marked not null.
     */
    @DataBaseField("ema_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Long codigo;

    @DataBaseField("ema_datahora")
    @FieldTimeStamp
    private Date dataHora;

    @DataBaseField("ema_situacao")
    private String situacao;

    @DataBaseField("ema_email")
    private String email;

    @DataBaseField("ema_mensagem")
    private String mensagem;

    @DataBaseField("ema_assunto")
    private String assunto;

    @DataBaseField("ema_anexo")
    private byte[] anexo;

    /**
     * The field and its accessors keep the underscore name ema_extensao, and setEma_extensao
     * passes exactly "ema_extensao" to addCampoAlterado.
     */
    @DataBaseField("ema_extensao")
    private String ema_extensao;
    
    @DataBaseField("req_codigo")
    @DataBaseForeignKey
    private RequisicaoVO requisicao;
    
    @DataBaseField("pac_codigo")
    @DataBaseForeignKey
    private PacienteVO paciente;
    
    @DataBaseField("ema_origem")
    private String origem;
    
    @DataBaseField("con_codigo")
    private String con_codigo;
    
    @DataBaseField("ent_codigo")
    private String ent_codigo;
    
    
    
    public String getOrigem() {
    	return origem;
    }

    public void setOrigem(String origem) {
    	this.origem = origem;
    	addCampoAlterado("origem");
    }

    public RequisicaoVO getRequisicao() {
        return requisicao;
    }

    public void setRequisicao(RequisicaoVO requisicao) {
    	this.requisicao = requisicao;
    	addCampoAlterado("requisicao");
    }

    public PacienteVO getPaciente() {
        return paciente;
    }

    public void setPaciente(PacienteVO paciente) {
    	this.paciente = paciente;
    	addCampoAlterado("paciente");
    }
    

    public void setEma_extensao(String ema_extensao) {
    this.ema_extensao = ema_extensao;
    addCampoAlterado("ema_extensao");
    }

    public String getEma_extensao() {
    return ema_extensao;
    }

	public FilialVO getFilial() {
		return filial;
	}

	public Long getCodigo() {
		return codigo;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public String getSituacao() {
		return situacao;
	}

	public String getEmail() {
		return email;
	}

	public String getMensagem() {
		return mensagem;
	}

	public String getAssunto() {
		return assunto;
	}

	public String getCon_codigo() {
		return con_codigo;
	}

	public String getEnt_codigo() {
		return ent_codigo;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		addCampoAlterado("dataHora");
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
		addCampoAlterado("situacao");
	}

	public void setEmail(String email) {
		this.email = email;
		addCampoAlterado("email");
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
		addCampoAlterado("mensagem");
	}

	public void setAssunto(String assunto) {
		this.assunto = assunto;
		addCampoAlterado("assunto");
	}

	public void setCon_codigo(String con_codigo) {
		this.con_codigo = con_codigo;
		addCampoAlterado("con_codigo");
	}

	public void setEnt_codigo(String ent_codigo) {
		this.ent_codigo = ent_codigo;
		addCampoAlterado("ent_codigo");
	}

	/**
	 * Returns null rather than a VO, so nothing is converted for this bean.
	 */
	@Override
    public AbstractThreadBean toVO() {
        return null;
    }

	/**
	 * Stores the array reference as given, so later writes into that same array reach the bean
	 * without a further addCampoAlterado call.
	 */
	public void setAnexo(byte[] anexo) {
		this.anexo = anexo;
		addCampoAlterado("anexo");
	}
	
	/**
	 * Returns the held array itself, so a caller writing into it alters the attachment without
	 * marking it changed.
	 */
	public byte[] getAnexo() {
		return anexo;
	}
        
}
