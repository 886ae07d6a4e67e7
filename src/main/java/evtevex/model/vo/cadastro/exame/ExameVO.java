/*
 * Holds one exam registration row as a plain bean whose fields carry column names for the exames
 * table, with the filial and codigo pair marked as the primary key. Callers fill it through
 * setters and read it through getters, and most accessors pass values through unchanged. isInmetro
 * and getQtdeAmostras instead turn a null field into false or 0. Equality and hashing use only the
 * two key fields, so instances act as set members or map keys identified by branch and code, and
 * the class is also Serializable.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.io.Serializable;

/**
 * Implements Serializable directly, so the fixed serialVersionUID below must stay unchanged for
 * previously serialized instances to remain readable.
 */
@DataBaseTable("exames")
public class ExameVO extends AbstractThreadVO implements Serializable{

    /**
     * Java serialization compares this constant between writer and reader. Unlike the column
     * fields, it carries FieldTransient and no DataBaseField name.
     */
    @FieldTransient
    private static final long serialVersionUID = 2741121339506912824L;

    /**
     * First part of the composite key. The branch is held as a whole FilialVO object, marked as
     * both primary and foreign key, rather than as a raw code.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    /**
     * Second key part. equals and hashCode rely on this code together with filial and on nothing
     * else.
     */
    @DataBaseField("exa_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private String codigo;

    @DataBaseField("exa_descricao")
    private String descricao;

    /**
     * Age bounds are nullable Integers, each paired with a String type column below. This class
     * performs no check that the minimum stays below the maximum.
     */
    @DataBaseField("exa_idademin")
    private Integer idadeMin;

    @DataBaseField("exa_idademax")
    private Integer idadeMax;
    
    @DataBaseField("exa_idademintipo")
    private String idadeMinTipo;
    
    @DataBaseField("exa_idademaxtipo")
    private String idadeMaxTipo;
    
    @DataBaseField("exa_sexo")
    private String exaSexo;

    @DataBaseField("exa_horaentrada")
    private String horaEntrada;
    
    @DataBaseField("exa_horasaida")
    private String horaSaida;
    
    @DataBaseField("exa_autorizacao")
    private String autorizacao;
    
    /**
     * The field may be null, but isInmetro maps null to false.
     */
    @DataBaseField("exa_inmetro")
    private Boolean inmetro;
    
    @DataBaseField("exa_filtro")
    private String filtro;
    
    @DataBaseField("exa_diagnostico")
    private String diagnostico;
    
    @DataBaseField("exa_interferencia")
    private String interferencia;
    
    @DataBaseField("exa_sinonimo")
    private String sinonimo;
    
    /**
     * An Integer flag, while the six proibidoWeb columns further down are Booleans. Each of them
     * is set independently of the others.
     */
    @DataBaseField("exa_proibidoweb")
    private Integer proibidoWeb;
    
    @DataBaseField("exa_salvaparcial")
    private Boolean salvarParcial;
    
    @DataBaseField("exa_proibido")
    private Boolean proibido;
    
    /**
     * Read through getQtdeAmostras, which returns a primitive int and maps null to 0.
     */
    @DataBaseField("exa_qtdeamostras")
    private Integer qtdeAmostras;
    
    @DataBaseField("exa_soa")
    private String soa;
    
    @DataBaseField("exa_coa")
    private String coa;
    
    @DataBaseField("usr_codassinaweb")
    private String codAssinaWeb;
    
    @DataBaseField("exa_tipobpa")
    private String tipoBpa;
    
    @DataBaseField("exa_proibidowebpaciente")
    private Boolean proibidoWebPaciente;
    
    @DataBaseField("exa_proibidowebconvenio")
    private Boolean proibidoWebConvenio;
    
    @DataBaseField("exa_proibidowebmedico")
    private Boolean proibidoWebMedico;
    
    @DataBaseField("exa_proibidowebdestino")
    private Boolean proibidoWebDestino;
    
    @DataBaseField("exa_proibidowebfiscal")
    private Boolean proibidoWebFiscal;
    
    @DataBaseField("exa_proibidowebresponsavel")
    private Boolean proibidoWebResponsavel;
    
    //Tiss
    @DataBaseField("exa_servicotiss")
	private Boolean servicoTiss;

	@DataBaseField("exa_coddespesatiss")
	private String codDespesaTiss;

	@DataBaseField("exa_undmedidatiss")
	private String undMedidaTiss;
    
    /**
     * These two fields have no DataBaseField annotation, unlike the fields around them, so they
     * hold only what callers set.
     */
    private String cabecalhoNotificacao;
    private String corpoNotificacao;
    
    @DataBaseField("exa_importarpdf")
    private Boolean importarPdf;
      
    // getters and setters
    
     public FilialVO getFilial()
     {return filial;}

    public void setFilial(FilialVO filial)
    {this.filial = filial;}

        public String getCodigo()
        {return codigo;}

    public void setCodigo(String codigo)
    {this.codigo = codigo;}

        public String getDescricao()
        {return descricao;}

    public void setDescricao(String descricao)
    {this.descricao = descricao;}

        public Integer getIdadeMin()
        {return idadeMin;}

    public void setIdadeMin(Integer idadeMin)
    {this.idadeMin = idadeMin;}

        public Integer getIdadeMax()
        {return idadeMax;}

    public void setIdadeMax(Integer idadeMax)
    {this.idadeMax = idadeMax;}

			public String getIdadeMinTipo()
			{return idadeMinTipo;}

		public void setIdadeMinTipo(String idadeMinTipo)
		{this.idadeMinTipo = idadeMinTipo;}

			public String getIdadeMaxTipo()
			{return idadeMaxTipo;}

		public void setIdadeMaxTipo(String idadeMaxTipo)
		{this.idadeMaxTipo = idadeMaxTipo;}

			public String getExaSexo()
			{return exaSexo;}

		public void setExaSexo(String exaSexo)
		{this.exaSexo = exaSexo;}

			public String getHoraEntrada()
			{return horaEntrada;}

		public void setHoraEntrada(String horaEntrada)
		{this.horaEntrada = horaEntrada;}

			public String getHoraSaida()
			{return horaSaida;}

		public void setHoraSaida(String horaSaida)
		{this.horaSaida = horaSaida;}

			public String getAutorizacao()
			{return autorizacao;}

		public void setAutorizacao(String autorizacao)
		{this.autorizacao = autorizacao;}

			/**
			 * Defaults a null field to false, so callers can use the result in a condition without
			 * an unboxing NullPointerException.
			 */
			public Boolean isInmetro()
			{return null != inmetro ? inmetro : false;}

		public void setInmetro(Boolean inmetro)
		{this.inmetro = inmetro;}

			public String getFiltro()
			{return filtro;}

		public void setFiltro(String filtro)
		{this.filtro = filtro;}

			public String getDiagnostico()
			{return diagnostico;}

		public void setDiagnostico(String diagnostico)
		{this.diagnostico = diagnostico;}

			public String getInterferencia()
			{return interferencia;}

		public void setInterferencia(String interferencia)
		{this.interferencia = interferencia;}

			public String getSinonimo()
			{return sinonimo;}

		public void setSinonimo(String sinonimo)
		{this.sinonimo = sinonimo;}

			public Integer getProibidoWeb()
			{return proibidoWeb;}

		public void setProibidoWeb(Integer proibidoWeb)
		{this.proibidoWeb = proibidoWeb;}

			/**
			 * Returns the raw Boolean, which may be null. Using it directly in a boolean condition
			 * would unbox null and throw, unlike isInmetro.
			 */
			public Boolean isSalvarParcial()
			{return salvarParcial;}

		public void setSalvarParcial(Boolean salvarParcial)
		{this.salvarParcial = salvarParcial;}

			public Boolean isProibido()
			{return proibido;}

		public void setProibido(Boolean proibido)
		{this.proibido = proibido;}

			/**
			 * Returns a primitive int, so a null field yields 0 rather than null. The setter still
			 * accepts null.
			 */
			public int getQtdeAmostras()
			{return null != qtdeAmostras ? qtdeAmostras : 0;}

		public void setQtdeAmostras(Integer qtdeAmostras)
		{this.qtdeAmostras = qtdeAmostras;}

			public String getSoa()
			{return soa;}

		public void setSoa(String soa)
		{this.soa = soa;}

			public String getCoa()
			{return coa;}

		public void setCoa(String coa)
		{this.coa = coa;}

			public String getCodAssinaWeb()
			{return codAssinaWeb;}

		public void setCodAssinaWeb(String codAssinaWeb)
		{this.codAssinaWeb = codAssinaWeb;}

			public String getTipoBpa()
			{return tipoBpa;}

		public void setTipoBpa(String tipoBpa)
		{this.tipoBpa = tipoBpa;}

			public Boolean isProibidoWebPaciente()
			{return proibidoWebPaciente;}

		public void setProibidoWebPaciente(Boolean proibidoWebPaciente)
		{this.proibidoWebPaciente = proibidoWebPaciente;}

			public Boolean isProibidoWebConvenio()
			{return proibidoWebConvenio;}

		public void setProibidoWebConvenio(Boolean proibidoWebConvenio)
		{this.proibidoWebConvenio = proibidoWebConvenio;}

			public Boolean isProibidoWebMedico()
			{return proibidoWebMedico;}

		public void setProibidoWebMedico(Boolean proibidoWebMedico)
		{this.proibidoWebMedico = proibidoWebMedico;}

			public Boolean isProibidoWebDestino()
			{return proibidoWebDestino;}

		public void setProibidoWebDestino(Boolean proibidoWebDestino)
		{this.proibidoWebDestino = proibidoWebDestino;}

			public Boolean isProibidoWebFiscal()
			{return proibidoWebFiscal;}

		public void setProibidoWebFiscal(Boolean proibidoWebFiscal)
		{this.proibidoWebFiscal = proibidoWebFiscal;}

			public Boolean isProibidoWebResponsavel()
			{return proibidoWebResponsavel;}

		public void setProibidoWebResponsavel(Boolean proibidoWebResponsavel)
		{this.proibidoWebResponsavel = proibidoWebResponsavel;}

			public String getCabecalhoNotificacao()
			{return cabecalhoNotificacao;}

		public void setCabecalhoNotificacao(String cabecalhoNotificacao)
		{this.cabecalhoNotificacao = cabecalhoNotificacao;}

			public String getCorpoNotificacao()
			{return corpoNotificacao;}

		public void setCorpoNotificacao(String corpoNotificacao)
		{this.corpoNotificacao = corpoNotificacao;}

		public Boolean isServicoTiss() {
			return servicoTiss;
		}

		public void setServicoTiss(Boolean servicoTiss) {
			this.servicoTiss = servicoTiss;
		}

		public String getCodDespesaTiss() {
			return codDespesaTiss;
		}

		public void setCodDespesaTiss(String codDespesaTiss) {
			this.codDespesaTiss = codDespesaTiss;
		}

		public String getUndMedidaTiss() {
			return undMedidaTiss;
		}

		public void setUndMedidaTiss(String undMedidaTiss) {
			this.undMedidaTiss = undMedidaTiss;
		}

		/**
		 * Named with get rather than is, unlike the other Boolean accessors, and returns null when
		 * the field was never set.
		 */
		public Boolean getImportarPdf() {
			return importarPdf;
		}

		public void setImportarPdf(Boolean importarPdf) {
			this.importarPdf = importarPdf;
		}

		@Override
		public int hashCode() {
			// Mixes codigo and filial in that order with multiplier 31, and a null field adds 0;
			// descricao stays out, as equals ignores it. With both null the result is 31*(31*1+0)+0 = 961.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((codigo == null) ? 0 : codigo.hashCode());
			result = prime * result + ((filial == null) ? 0 : filial.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Requires an exact class match, so an instance of a subclass never equals a plain
			// ExameVO, even with the same key.
			if (getClass() != obj.getClass())
				return false;
			ExameVO other = (ExameVO) obj;
			// Compares codigo first. filial is consulted only in the branch where codigo is
			// non-null and equal.
			if (codigo == null) {
				if (other.codigo != null)
					return false;
			} else if (!codigo.equals(other.codigo))
				return false;
			else if (!filial.equals(other.filial))
				return false;
			return true;
		}
              
}
