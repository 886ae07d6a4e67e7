/*
 * Holds what a screen shows about one exam in a request. The constructor reads the exam code and
 * description from the current `ResultSet` row. It then loads the raw-data records for that exam
 * through `ExameRequisicaoDadosBrutosService`, filtered by the row's `fil_codigo`, `exa_codigo`,
 * `mco_codigo` and `req_codigo`. Every other field is filled in afterwards by callers through
 * setters and `adicionar...` methods, so a new instance carries only code, description and raw
 * data. Some methods named `set...` append to a list instead of replacing it. Getters return the
 * stored lists themselves, so changes made through them show up in this object.
 */
package evtevex.comum.informacao;

import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.recepcao.ExameRequisicaoDadosBrutosBean;
import evtevex.model.bean.triagem.ExameRequisicaoSetorBean;
import evtevex.service.recepcao.ExameRequisicaoDadosBrutosService;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Object-typed fields without an initializer stay null until their setter is called, so any date
 * or user getter below can return null for a step that was never recorded.
 */
public class InfoExames {
    /**
     * Filled only by the constructor from column `exa_codigo` and read back through
     * `getCodigoExame`; no setter exists.
     */
    private String codigo;
    /**
     * Each processing step has a date field here and, for most steps, a matching user field below;
     * they are independent, so a date can be set while its user stays null or the reverse.
     */
    private Date dataColeta;
    private Date dataReColeta;
    private Date dataPrevista;
    /**
     * Boxed `Boolean`, so besides true and false it can be null when never set.
     */
    private Boolean avisarPaciente;
    private Date dataEntregue;
	private Date dataImpressao;
	private Date dataMapa;
	private Date dataDigitacao;
	private Date dataConferencia;
	private Date dataEtqColeta;
	private Date dataTriagem;
	private Date dataEtqTriagem;
	private Date dataFatura;
	private Date dataCortesia;
	private Date dataLoteExterno;
	private Date dataMaterialSetor;
	private Date dataRepeticao;
	private Date dataTransSaida;
	private Date dataTransRecebido;
	private Date dataHoraTriagemLote;
	private Date dataHoraLoteApoio;
	private String usuarioTransSaida;
	private String usuarioTransRecebido;
	private String usuarioColeta;
	private String usuarioReColeta;
    private String usuarioEntregue;
	private String usuarioImpressao;
	private String usuarioMapa;
	private String usuarioDigitacao;
	private String usuarioConferencia;
	private String usuarioEtqColeta;
	private String usuarioTriagem;
	private String usuarioEtqTriagem;
	private String usuarioFatura;
	private String usuarioCortesia;
	private String usuarioLoteExterno;
	private String usuarioMaterialSetor;
	private String usuarioRepeticao;
	private String usuarioLoteApoio;
	/**
	 * Filled one entry at a time by `setLoteApoio`, which appends, so several lots can accumulate
	 * for the same exam.
	 */
	private List<String> loteApoio = new ArrayList<String>();
	/**
	 * Grows through `setLoteFilial` the same way, one entry per call.
	 */
	private List<String> loteFilial = new ArrayList<String>();
	private String loteExterno;
	private String sequencial;
	/**
	 * Both flags default to false until their setters run.
	 */
	private boolean interfaciado, matExterno;
	
    private String descricaoMaterial;
    private String obs;
    private int codigoMaterial;

    /**
     * Starts empty, but the constructor overwrites `descricaoExame` with the row value, which JDBC
     * `getString` returns as null when the column is SQL NULL.
     */
    private String respostas = "";
    private String descricaoExame = "";

    private String tempoJejum = "";
    private String volumeDiurese = "";
    private String tempoDiurese = "";
    
    private String codigoAutorizacao = "";
    private boolean naoFaturar = false;
    private String usuarioNaoFaturar = "";
    private String entreguePara = "";
    
    private String motivoRecoleta = "";
    /**
     * Zero until `setCodigoMotivoRecoleta` is called, kept apart from the text fields
     * `motivoRecoleta` and `motivoRecoletaCombo`.
     */
    private int codigoMotivoRecoleta = 0;
    private String motivoRecoletaCombo = "";
    private boolean urgente = false;
    
    /**
     * Unlike the neighbouring text fields this one starts as null, so callers must not assume an
     * empty string.
     */
    private String identificadoresLamina = null;
    private String descricaoLabExterno = "";
    private boolean preparoEspecial = false;
    /**
     * Read and written through `getFilialLoteExterno` and `setFilialLoteExterno`.
     */
    private String filialLote = "";
    
    private String protocoloLabExterno;
    
    
    /**
     * Entries are appended by `adicionarHistoricoSituacao` in call order, so the list keeps the
     * order in which callers report situations.
     */
    private ArrayList<HistoricoSituacao> historicoSituacao = new ArrayList<HistoricoSituacao>();
    private ArrayList<String> integracoes = new ArrayList<String>();
    /**
     * Both label histories hold the same element type; entries added through the `adicionar`
     * methods are tagged "C" here and "T" in the triage list.
     */
    private ArrayList<HistoricoImpressaoEtiqueta> historicoImpressaoEtiquetaColeta = new ArrayList<HistoricoImpressaoEtiqueta>();
    private ArrayList<HistoricoImpressaoEtiqueta> historicoImpressaoEtiquetaTriagem = new ArrayList<HistoricoImpressaoEtiqueta>();
    /**
     * Starts as an empty set so the getter has something to return even if the constructor fails
     * before the load; on success it is replaced by whatever the service returns.
     */
    private Set<ExameRequisicaoDadosBrutosBean> dadosBrutosBeans = new HashSet<ExameRequisicaoDadosBrutosBean>();
    private ArrayList<ExameRequisicaoSetorBean> historicoRecebimentoSetor = new ArrayList<>();
	/**
	 * Each instance builds its own service object, used once by the constructor to load raw data.
	 */
	private ExameRequisicaoDadosBrutosService dadosBrutosService = new ExameRequisicaoDadosBrutosService();
	
    private ArrayList<String> emailAvisoAtrasado = new ArrayList<String>();
    
    
    /**
     * The suppression is needed because `carregaHistoricoDadosBrutos` returns a raw `Set` that is
     * assigned to the typed `dadosBrutosBeans` field. The row must already be positioned and
     * contain `exa_codigo`, `exa_descricao`, `fil_codigo`, `mco_codigo` and `req_codigo`.
     */
    @SuppressWarnings("unchecked")
	public InfoExames(ResultSet rsExames) {
        try {
            // Code and description are read before the raw-data load, so if the load throws they
            // keep their values and only the raw-data set stays at its default.
            this.codigo = rsExames.getString("exa_codigo");
            this.descricaoExame = rsExames.getString("exa_descricao");
            
            this.dadosBrutosBeans = carregaHistoricoDadosBrutos(rsExames);
        } catch (Exception e) {
            // Any `Exception`, from JDBC or from the service, is caught and handed to
            // `ErrorLogger` with the stack trace, so construction itself never fails on it and the
            // caller gets a partly filled object.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível iniciar a tela de informações de exame.", e.getStackTrace());
        }
    }

	/**
	 * Returns the field's own set, not a copy.
	 */
	public Set<ExameRequisicaoDadosBrutosBean> getDadosBrutosBeans() {
		return this.dadosBrutosBeans;
	}

	/**
	 * Builds the filter clause by concatenation, with a leading space before "where", and passes
	 * it to the service's `load`. For example, with `fil_codigo` "1", `exa_codigo` "GLI",
	 * `mco_codigo` 3 and `req_codigo` 45 the text is " where fil_codigo = 1 and exa_codigo = 'GLI'
	 * and mco_codigo = 3 and req_codigo = 45". Only the exam code is quoted. The integer columns
	 * come from `getInt`, which yields 0 for SQL NULL.
	 */
	@SuppressWarnings("rawtypes")
	private Set carregaHistoricoDadosBrutos(ResultSet rsExames) throws Exception, SQLException {
		return this.dadosBrutosService.load(" where fil_codigo = "   + rsExames.getString("fil_codigo")
		                                + " and exa_codigo = '" + rsExames.getString("exa_codigo") + "'"
		                                + " and mco_codigo = "  + rsExames.getInt("mco_codigo")
		                                + " and req_codigo = "  + rsExames.getInt("req_codigo"));
	}

	public String getDescricaoLabExterno() {
		return descricaoLabExterno;
	}

	public void setDescricaoLabExterno(String descricaoLabExterno) {
		this.descricaoLabExterno = descricaoLabExterno;
	}

	public String getProtocoloLabExterno() {
		return protocoloLabExterno;
	}

	public void setProtocoloLabExterno(String protocoloLabExterno) {
		this.protocoloLabExterno = protocoloLabExterno;
	}

	public void setDataColeta(Date data) {
        this.dataColeta = data;
    }
	public void setDataReColeta(Date data) {
        this.dataReColeta = data;
    }

    /**
     * Accepts null, which the getter then returns unchanged.
     */
    public void setAvisarPaciente(Boolean avisarPaciente) {
        this.avisarPaciente = avisarPaciente;
    }

    public void setDataPrevista(Date data) {
        this.dataPrevista = data;
    }
    public void setDataEntregue(Date data) {
        this.dataEntregue = data;
    }
	
    public void setEntreguePara(String s) {
        this.entreguePara = s;
    }    
	public void setDataImpressao(Date data) {
		this.dataImpressao = data;
	}	
	public void setDataDigitacao(Date data) {
		this.dataDigitacao = data;
	}	
	public void setDataConferencia(Date data) {
		this.dataConferencia = data;
	}	
	public void setDataEtqColeta(Date data) {
		this.dataEtqColeta = data;
	}	
	public void setDataTriagem(Date data) {
		this.dataTriagem = data;
	}	
	public void setDataEtqTriagem(Date data) {
		this.dataEtqTriagem = data;
	}	
	public void setDataFatura(Date data) {
		this.dataFatura = data;
	}	
	public void setDataCortesia(Date data) {
		this.dataCortesia = data;
	}	
	public void setDataLoteExterno(Date data) {
		this.dataLoteExterno = data;
	}
	public void setDataMaterialSetor(Date data) {
		this.dataMaterialSetor = data;
	}
	public void setUsuarioColeta(String usuario) {
		this.usuarioColeta = usuario;
	}
	public void setUsuarioReColeta(String usuario) {
		this.usuarioReColeta = usuario;
	}
	public void setUsuarioEntregue(String usuario) {
		this.usuarioEntregue = usuario;
	}
	public void setUsuarioImpressao(String usuario) {
		this.usuarioImpressao = usuario;
	}
	public void setUsuarioDigitacao(String usuario) {
		this.usuarioDigitacao = usuario;
	}
	public void setUsuarioConferencia(String usuario) {
		this.usuarioConferencia = usuario;
	}
	public void setUsuarioEtqColeta(String usuario) {
		this.usuarioEtqColeta = usuario;
	}
	public void setUsuarioTriagem(String usuario) {
		this.usuarioTriagem = usuario;
	}
	public void setUsuarioEtqTriagem(String usuario) {
		this.usuarioEtqTriagem = usuario;
	}
	public void setUsuarioFatura(String usuario) {
		this.usuarioFatura = usuario;
	}
	public void setUsuarioCortesia(String usuario) {
		this.usuarioCortesia = usuario;
	}
	public void setUsuarioLoteExterno(String usuario) {
		this.usuarioLoteExterno = usuario;
	}

	public void setDataTransSaida(Date dataTransSaida) {
		this.dataTransSaida = dataTransSaida;
	}
	public void setDataTransRecebido(Date dataTransRecebido) {
		this.dataTransRecebido = dataTransRecebido;
	}
	public void setUsuarioTransSaida(String usuarioTransSaida) {
		this.usuarioTransSaida = usuarioTransSaida;
	}
	public void setUsuarioTransRecebido(String usuarioTransRecebido) {
		this.usuarioTransRecebido = usuarioTransRecebido;
	}
	public void setInterfaciado(boolean interfaciado) {
		this.interfaciado = interfaciado;
	}
	/**
	 * The setter and getter are named `MaterialExterno`, but the stored field is `matExterno`.
	 */
	public void setMaterialExterno(boolean externo) {
		this.matExterno = externo;
	}
	public void setDataMapa(Date data) {
		this.dataMapa = data;
	}

	public void setUsuarioMapa(String usuario) {
        this.usuarioMapa = usuario;
    }
	public void setUsuarioMaterialSetor(String usuario) {
        this.usuarioMaterialSetor = usuario;
    }
	public void setDescricaoMaterial(String descricao) {
        this.descricaoMaterial = descricao;
    }
	public void setObs(String obs) {
        this.obs = obs;
    }
	public void setCodigoMaterial(int codigo) {
        this.codigoMaterial = codigo;
    }
	public void setRespostas(String s) {
		this.respostas = s;
	}
	public void setTempoJejum(String j) {
		this.tempoJejum = j;
	}
	public void setVolumeDiurese(String v) {
		this.volumeDiurese = v;
	}
	public void setTempoDiurese(String s) {
		this.tempoDiurese = s;
	}
	public void setCodigoAutorizacao(String c) {
		this.codigoAutorizacao = c;
	}
	public void setNaoFaturar(boolean b) {
		this.naoFaturar = b;
	}
	public void setUsuarioNaoFaturar(String c) {
		this.usuarioNaoFaturar = c;
	}
	public void setIdentificadoresLamina(String identificadoresLamina) {
		this.identificadoresLamina = identificadoresLamina;
	}
	
	public boolean isPreparoEspecial() {
		return preparoEspecial;
	}

	public void setPreparoEspecial(boolean preparoEspecial) {
		this.preparoEspecial = preparoEspecial;
	}

	/**
	 * Returns the value read from `exa_codigo` in the constructor.
	 */
	public String getCodigoExame() {
        return this.codigo;
    }

    
    public String getDescricaoExame() {
        return this.descricaoExame;
    }

    
    public Date getDataColeta() {
        return this.dataColeta;
    }

    public Date getDataReColeta() {
        return this.dataReColeta;
    }

    public Date getDataPrevista() {
        return this.dataPrevista;
    }

    
    /**
     * May return null when `setAvisarPaciente` was never called or was given null, so unboxing it
     * directly can throw.
     */
    public Boolean getAvisarPaciente() {
        return this.avisarPaciente;
    }
    
    public Date getDataEntregue() {
        return this.dataEntregue;
    }
	
    public String getEntreguePara() {
        return this.entreguePara;
    }
	
	public Date getDataImpressao() {
		return this.dataImpressao;
	}
	
	public Date getDataDigitacao() {
		return this.dataDigitacao;
	}
	
	public Date getDataConferencia() {
		return this.dataConferencia;
	}

	public Date getDataEtqColeta() {
		return this.dataEtqColeta;
	}
	
	public Date getDataTriagem() {
		return this.dataTriagem;
	}

	public Date getDataEtqTriagem() {
		return this.dataEtqTriagem;
	}

	public Date getDataMaterialSetor() {
		return this.dataMaterialSetor;
	}

	public Date getDataFatura() {
		return this.dataFatura;
	}
	
	public Date getDataCortesia() {
		return this.dataCortesia;
	}

	public Date getDataLoteExterno() {
		return this.dataLoteExterno;
	}

	public String getUsuarioColeta() {
        return this.usuarioColeta;
    }

	public String getUsuarioReColeta() {
        return this.usuarioReColeta;
    }

	public String getUsuarioEntregue() {
        return this.usuarioEntregue;
    }

	public String getUsuarioImpressao() {
		return this.usuarioImpressao;
	}

	public String getUsuarioDigitacao() {
		return this.usuarioDigitacao;
	}
	
	public String getUsuarioConferencia() {
		return this.usuarioConferencia;
	}

	public String getUsuarioEtqColeta() {
		return this.usuarioEtqColeta;
	}

	public String getUsuarioMaterialSetor() {
		return this.usuarioMaterialSetor;
	}

	public String getUsuarioTriagem() {
		return this.usuarioTriagem;
	}

	public String getUsuarioEtqTriagem() {
		return this.usuarioEtqTriagem;
	}
	
	public String getUsuarioFatura() {
		return this.usuarioFatura;
	}
	
	public String getUsuarioCortesia() {
		return this.usuarioCortesia;
	}

	public String getUsuarioLoteExterno() {
		return this.usuarioLoteExterno;
	}
	
	public Date getDataTransSaida() {
		return this.dataTransSaida;
	}
	public Date getDataTransRecebido() {
		return this.dataTransRecebido;
	}

	public String getUsuarioTransSaida() {
		return this.usuarioTransSaida;
	}

	public String getUsuarioTransRecebido() {
		return this.usuarioTransRecebido;
	}

	/**
	 * Uses the `get` prefix for a primitive boolean, so tools that expect `is` for boolean
	 * properties may not find it.
	 */
	public boolean getInterfaciado() {
		return interfaciado;
	}

	public boolean getMaterialExterno() {
		return this.matExterno;
	}
	
	public Date getDataMapa() {
		return this.dataMapa;
	}
	
	public String getUsuarioMapa() {
        return this.usuarioMapa;
    }

    public String getDescricaoMaterial() {
        return this.descricaoMaterial;
    }

    public String getObs() {
        return this.obs;
    }

    public int getCodigoMaterial() {
        return this.codigoMaterial;
    }

    public String getRespostas() {
        return this.respostas;
    }

    public String getTempoJejum() {
        return this.tempoJejum;
    }

    public String getVolumeDiurese() {
        return this.volumeDiurese;
    }

    public String getTempoDiurese() {
        return this.tempoDiurese;
    }

    public String getCodigoAutorizacao() {
        return this.codigoAutorizacao;
    }

    public boolean getNaoFaturar() {
        return this.naoFaturar;
    }

    public String getUsuarioNaoFaturar() {
        return this.usuarioNaoFaturar;
    }

    /**
     * Returns the live list; callers that add to it bypass `adicionarHistoricoSituacao` but affect
     * this object all the same.
     */
    public ArrayList<HistoricoSituacao> getHistoricoSituacao() {
        return this.historicoSituacao;
    }
    
    public ArrayList<String> getEmailAvisoAtrasado() {
    	return this.emailAvisoAtrasado;
    }
    
    /**
     * Replaces the list reference itself, so later changes to the caller's list are visible here
     * too.
     */
    public void setEmailAvisoAtrasado(ArrayList<String> a) {
    	this.emailAvisoAtrasado = a;
    }
    
    public String getIdentificadoresLamina() {
    	return identificadoresLamina;
    }
    
	/**
	 * Wraps the three values in a new `HistoricoSituacao` and appends it; duplicate entries are
	 * kept.
	 */
	public void adicionarHistoricoSituacao(String usuario, Date data, String situacao) {
        this.historicoSituacao.add(new HistoricoSituacao(usuario, data, situacao));
    }
    
    /**
     * Returns the live list that `adicionarHistoricoRecebimentoMaterialSetor` appends to.
     */
    public ArrayList<ExameRequisicaoSetorBean> getRecebimentoMaterialSetor() {
    	return this.historicoRecebimentoSetor;
    }
    
    /**
     * Appends the bean as given; the same bean added twice appears twice.
     */
    public void adicionarHistoricoRecebimentoMaterialSetor(ExameRequisicaoSetorBean bean) {
    	this.historicoRecebimentoSetor.add(bean);
    }

	public String getUsuarioRepeticao() {
		return usuarioRepeticao;
	}

	public void setUsuarioRepeticao(String usuarioRepeticao) {
		this.usuarioRepeticao = usuarioRepeticao;
	}

	public Date getDataRepeticao() {
		return dataRepeticao;
	}

	public void setDataRepeticao(Date dataRepeticao) {
		this.dataRepeticao = dataRepeticao;
	}

	public void setMotivoRecoleta(String motivo) {
		this.motivoRecoleta = motivo;
	}

	public String getMotivoRecoleta() {
		return this.motivoRecoleta;
	}
	
	public boolean isUrgente() {
		return urgente;
	}

	public void setUrgente(boolean urgente) {
		this.urgente = urgente;
	}

	public List<String> getLoteApoio() {
		return loteApoio;
	}

	/**
	 * Despite the setter name this appends: calling it with "A" and then "B" leaves `getLoteApoio`
	 * returning ["A", "B"], not ["B"].
	 */
	public void setLoteApoio(String loteApoio) {
		this.loteApoio.add(loteApoio);
	}

	public Date getDataHoraTriagemLote() {
		return dataHoraTriagemLote;
	}

	public void setDataHoraTriagemLote(Date dataHoraTriagemLote) {
		this.dataHoraTriagemLote = dataHoraTriagemLote;
	}

	public Date getDataHoraLoteApoio() {
		return dataHoraLoteApoio;
	}

	public void setDataHoraLoteApoio(Date dataHoraLoteApoio) {
		this.dataHoraLoteApoio = dataHoraLoteApoio;
	}

	public String getUsuarioLoteApoio() {
		return usuarioLoteApoio;
	}

	public void setUsuarioLoteApoio(String usuarioLoteApoio) {
		this.usuarioLoteApoio = usuarioLoteApoio;
	}

	public List<String> getLoteFilial() {
		return loteFilial;
	}

	/**
	 * Appends like `setLoteApoio`, so repeated calls build up a list instead of overwriting.
	 */
	public void setLoteFilial(String loteFilial) {
		this.loteFilial.add(loteFilial);
	}

	public String getLoteExterno() {
		return loteExterno;
	}

	public void setLoteExterno(String loteExterno) {
		this.loteExterno = loteExterno;
	}

	public String getSequencial() {
		return sequencial;
	}

	public void setSequencial(String sequencial) {
		this.sequencial = sequencial;
	}

	/**
	 * Backed by the field `filialLote`, which starts as an empty string rather than null.
	 */
	public String getFilialLoteExterno() {
		return filialLote;
	}

	public void setFilialLoteExterno(String filial) {
		this.filialLote = filial;
	}
	
	 public int getCodigoMotivoRecoleta() {
		return codigoMotivoRecoleta;
	    }

	    public void setCodigoMotivoRecoleta(int codigoMotivoRecoleta) {
		this.codigoMotivoRecoleta = codigoMotivoRecoleta;
	    }

	    public String getMotivoRecoletaCombo() {
		return motivoRecoletaCombo;
	    }

	    public void setMotivoRecoletaCombo(String motivoRecoletaCombo) {
		this.motivoRecoletaCombo = motivoRecoletaCombo;
	    }

	    public ArrayList<HistoricoImpressaoEtiqueta> getHistoricoImpressaoEtiquetaColeta() {
		return historicoImpressaoEtiquetaColeta;
	    }

	    /**
	     * Replaces the list, so later calls to `adicionarHistoricoImpressaoEtiquetaColeta` append
	     * to the list passed in here.
	     */
	    public void setHistoricoImpressaoEtiquetaColeta(ArrayList<HistoricoImpressaoEtiqueta> historicoImpressaoEtiquetaColeta) {
		this.historicoImpressaoEtiquetaColeta = historicoImpressaoEtiquetaColeta;
	    }

	    public ArrayList<HistoricoImpressaoEtiqueta> getHistoricoImpressaoEtiquetaTriagem() {
		return historicoImpressaoEtiquetaTriagem;
	    }

	    public void setHistoricoImpressaoEtiquetaTriagem(ArrayList<HistoricoImpressaoEtiqueta> historicoImpressaoEtiquetaTriagem) {
		this.historicoImpressaoEtiquetaTriagem = historicoImpressaoEtiquetaTriagem;
	    }

	    /**
	     * Tags each entry "C", which keeps collection-label entries apart from the "T" entries of
	     * the triage list when both share one element type.
	     */
	    public void adicionarHistoricoImpressaoEtiquetaColeta(String usuario, Date data) {
		this.historicoImpressaoEtiquetaColeta.add(new HistoricoImpressaoEtiqueta(usuario, data, "C"));
	    }

	    /**
	     * Same as the collection variant but tagged "T" and stored in the triage list.
	     */
	    public void adicionarHistoricoImpressaoEtiquetaTriagem(String usuario, Date data) {
		this.historicoImpressaoEtiquetaTriagem.add(new HistoricoImpressaoEtiqueta(usuario, data, "T"));
	    }

	    public ArrayList<String> getIntegracoes() {
		return integracoes;
	    }

	    /**
	     * A replacement list should keep the same pairing used by `adicionarIntegracao` (name at
	     * even indexes, user at odd ones), or readers that step through it in pairs will misread
	     * it.
	     */
	    public void setIntegracoes(ArrayList<String> integracoes) {
		this.integracoes = integracoes;
	    }

	    /**
	     * Each call adds two entries: the integration at an even index and then the user, passed
	     * through `Funcoes.preencheVazio` with 20 and 1, at the next odd index. After two calls
	     * the list has four entries, and readers must walk it two at a time.
	     */
	    public void adicionarIntegracao(String integracao, String usuario) {
		this.integracoes.add(integracao);
		this.integracoes.add(Funcoes.preencheVazio(usuario, 20, 1));
	    }
}
