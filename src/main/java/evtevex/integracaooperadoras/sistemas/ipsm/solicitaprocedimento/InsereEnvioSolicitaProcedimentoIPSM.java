/*
 * Flat input for EnvioSolicitaProcedimentoIPSM.criaEnvioSolicitaProcedimento, holding every value
 * the builder spreads across the nested message. Plain getters and setters only; no field is
 * checked or converted here, so validation and conversion happen in the builder.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class InsereEnvioSolicitaProcedimentoIPSM
{
	/**
	 * numeroGuiaPrincipal, dataSolicitacao and caraterAtendimento are copied directly onto the
	 * SP/SADT request.
	 */
	private String numeroGuiaPrincipal;
	private String dataSolicitacao;
	private BigInteger caraterAtendimento;
	/**
	 * nomeBeneficiario, numeroCarteira, atendimentoRN and identificadorBeneficiario together fill
	 * the beneficiary block.
	 */
	private String nomeBeneficiario;
	private BigInteger numeroCarteira;
	private String atendimentoRN;
	private String identificadorBeneficiario;

	/**
	 * Starts as an empty list so the builder's loop works with no exams. The builder iterates this
	 * list directly, so setExames(null) makes it throw.
	 */
	private List<InsereExameEnvioSolicitaProcedimentoIPSM> exames = new ArrayList<InsereExameEnvioSolicitaProcedimentoIPSM>();

	/**
	 * indicacaoClinica goes onto the SP/SADT request; cbos, nomeProfissional, uf and the council
	 * fields below fill the requesting-professional block.
	 */
	private String indicacaoClinica;
	private BigInteger cbos;
	private String nomeProfissional;
	private String uf;
	/**
	 * Sent after conversion through IPSMUtil.getCodigoMedico, not as stored.
	 */
	private String conselhoProfissional;
	private BigInteger numeroConselhoProfissional;
	/**
	 * cpfContratadoSolicitado and nomeContratadoSolicitado fill the requesting-contractor block,
	 * separate from the executor.
	 */
	private String cpfContratadoSolicitado;
	private String nomeContratadoSolicitado;
	/**
	 * The executor block is filled from nomeContratadoExecutante, CNES and codigonaOperadora
	 * together.
	 */
	private String nomeContratadoExecutante;
	private String CNES;
	private String codigonaOperadora;
	/**
	 * numeroGuiaPrestador and registroANS fill the request's cabecalhoSolicitacao.
	 */
	private String numeroGuiaPrestador;
	/**
	 * Also used as the origin's registroANS in the message header.
	 */
	private String registroANS;
	/**
	 * Used for both the destination and the origin provider identification in the header.
	 */
	private String codigoPrestadorNaOperadora;
	private String versaoPadrao;
	/**
	 * dataRegistroTransacao, sequencialTransacao, horaRegistroTransacao and tipoTransacao together
	 * make up the header's transaction identification.
	 */
	private String dataRegistroTransacao;
	private BigInteger sequencialTransacao;
	private String horaRegistroTransacao;
	private String tipoTransacao;

	public String getNumeroGuiaPrincipal()
	{
		return numeroGuiaPrincipal;
	}

	public void setNumeroGuiaPrincipal(String numeroGuiaPrincipal)
	{
		this.numeroGuiaPrincipal = numeroGuiaPrincipal;
	}

	public String getDataSolicitacao()
	{
		return dataSolicitacao;
	}

	public void setDataSolicitacao(String dataSolicitacao)
	{
		this.dataSolicitacao = dataSolicitacao;
	}

	public BigInteger getCaraterAtendimento()
	{
		return caraterAtendimento;
	}

	public void setCaraterAtendimento(BigInteger caraterAtendimento)
	{
		this.caraterAtendimento = caraterAtendimento;
	}

	public String getNomeBeneficiario()
	{
		return nomeBeneficiario;
	}

	public void setNomeBeneficiario(String nomeBeneficiario)
	{
		this.nomeBeneficiario = nomeBeneficiario;
	}

	public BigInteger getNumeroCarteira()
	{
		return numeroCarteira;
	}

	public void setNumeroCarteira(BigInteger numeroCarteira)
	{
		this.numeroCarteira = numeroCarteira;
	}

	public String getAtendimentoRN()
	{
		return atendimentoRN;
	}

	public void setAtendimentoRN(String atendimentoRN)
	{
		this.atendimentoRN = atendimentoRN;
	}

	public String getIdentificadorBeneficiario()
	{
		return identificadorBeneficiario;
	}

	public void setIdentificadorBeneficiario(String identificadorBeneficiario)
	{
		this.identificadorBeneficiario = identificadorBeneficiario;
	}

	/**
	 * Returns the live list, so exams added to it are seen by the builder.
	 */
	public List<InsereExameEnvioSolicitaProcedimentoIPSM> getExames()
	{
		return exames;
	}

	public void setExames(List<InsereExameEnvioSolicitaProcedimentoIPSM> exames)
	{
		this.exames = exames;
	}

	public String getIndicacaoClinica()
	{
		return indicacaoClinica;
	}

	public void setIndicacaoClinica(String indicacaoClinica)
	{
		this.indicacaoClinica = indicacaoClinica;
	}

	public BigInteger getCbos()
	{
		return cbos;
	}

	public void setCbos(BigInteger cbos)
	{
		this.cbos = cbos;
	}

	public String getNomeProfissional()
	{
		return nomeProfissional;
	}

	public void setNomeProfissional(String nomeProfissional)
	{
		this.nomeProfissional = nomeProfissional;
	}

	public String getUf()
	{
		return uf;
	}

	public void setUf(String uf)
	{
		this.uf = uf;
	}

	public String getConselhoProfissional()
	{
		return conselhoProfissional;
	}

	public void setConselhoProfissional(String conselhoProfissional)
	{
		this.conselhoProfissional = conselhoProfissional;
	}

	public BigInteger getNumeroConselhoProfissional()
	{
		return numeroConselhoProfissional;
	}

	public void setNumeroConselhoProfissional(BigInteger numeroConselhoProfissional)
	{
		this.numeroConselhoProfissional = numeroConselhoProfissional;
	}

	public String getCpfContratadoSolicitado()
	{
		return cpfContratadoSolicitado;
	}

	public void setCpfContratadoSolicitado(String cpfContratadoSolicitado)
	{
		this.cpfContratadoSolicitado = cpfContratadoSolicitado;
	}

	public String getNomeContratadoSolicitado()
	{
		return nomeContratadoSolicitado;
	}

	public void setNomeContratadoSolicitado(String nomeContratadoSolicitado)
	{
		this.nomeContratadoSolicitado = nomeContratadoSolicitado;
	}

	public String getNomeContratadoExecutante()
	{
		return nomeContratadoExecutante;
	}

	public void setNomeContratadoExecutante(String nomeContratadoExecutante)
	{
		this.nomeContratadoExecutante = nomeContratadoExecutante;
	}

	public String getCNES()
	{
		return CNES;
	}

	/**
	 * The parameter cNES differs from the field CNES, so the assignment needs no this prefix.
	 */
	public void setCNES(String cNES)
	{
		CNES = cNES;
	}

	public String getCodigonaOperadora()
	{
		return codigonaOperadora;
	}

	public void setCodigonaOperadora(String codigonaOperadora)
	{
		this.codigonaOperadora = codigonaOperadora;
	}

	public String getNumeroGuiaPrestador()
	{
		return numeroGuiaPrestador;
	}

	public void setNumeroGuiaPrestador(String numeroGuiaPrestador)
	{
		this.numeroGuiaPrestador = numeroGuiaPrestador;
	}

	public String getRegistroANS()
	{
		return registroANS;
	}

	public void setRegistroANS(String registroANS)
	{
		this.registroANS = registroANS;
	}

	public String getCodigoPrestadorNaOperadora()
	{
		return codigoPrestadorNaOperadora;
	}

	public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora)
	{
		this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
	}

	public String getVersaoPadrao()
	{
		return versaoPadrao;
	}

	public void setVersaoPadrao(String versaoPadrao)
	{
		this.versaoPadrao = versaoPadrao;
	}

	public String getDataRegistroTransacao()
	{
		return dataRegistroTransacao;
	}

	public void setDataRegistroTransacao(String dataRegistroTransacao)
	{
		this.dataRegistroTransacao = dataRegistroTransacao;
	}

	public BigInteger getSequencialTransacao()
	{
		return sequencialTransacao;
	}

	public void setSequencialTransacao(BigInteger sequencialTransacao)
	{
		this.sequencialTransacao = sequencialTransacao;
	}

	public String getHoraRegistroTransacao()
	{
		return horaRegistroTransacao;
	}

	public void setHoraRegistroTransacao(String horaRegistroTransacao)
	{
		this.horaRegistroTransacao = horaRegistroTransacao;
	}

	public String getTipoTransacao()
	{
		return tipoTransacao;
	}

	public void setTipoTransacao(String tipoTransacao)
	{
		this.tipoTransacao = tipoTransacao;
	}

}
