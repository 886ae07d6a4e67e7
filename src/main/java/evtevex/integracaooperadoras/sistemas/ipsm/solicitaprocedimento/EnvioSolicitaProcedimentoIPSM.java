/*
 * Turns a flat InsereEnvioSolicitaProcedimentoIPSM into the nested message tree for a procedure
 * request, then serializes it to JSON. criaEnvioSolicitaProcedimento builds two parts. The first
 * is a cabecalho holding the destination, transaction identification, origin and a fixed standard
 * version. The second is a prestadorParaOperadora body that wraps an SP/SADT request with
 * beneficiary, executor and requester data plus one entry per exam. toJson then writes the
 * finished root as a JSON string built from its fields.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import evtevex.integracaooperadoras.sistemas.ipsm.IPSMUtil;

import java.util.ArrayList;
import java.util.List;

public class EnvioSolicitaProcedimentoIPSM
{
	/**
	 * JSON keys come from field names (see toJson), so renaming either of these fields changes the
	 * message sent.
	 */
	private SolicitaProcedimentoPrestadorOperadoraIPSM prestadorParaOperadora;
	private SolicitaProcedimentoCabecalhoIPSM cabecalho;

	public SolicitaProcedimentoPrestadorOperadoraIPSM getPrestadorParaOperadora()
	{
		return prestadorParaOperadora;
	}

	public void setPrestadorParaOperadora(SolicitaProcedimentoPrestadorOperadoraIPSM prestadorParaOperadora)
	{
		this.prestadorParaOperadora = prestadorParaOperadora;
	}

	public SolicitaProcedimentoCabecalhoIPSM getCabecalho()
	{
		return cabecalho;
	}

	public void setCabecalho(SolicitaProcedimentoCabecalhoIPSM cabecalho)
	{
		this.cabecalho = cabecalho;
	}

	/**
	 * Serializes from fields only, so getters are ignored and every field, private included, is
	 * written under its Java name. A JsonProcessingException is swallowed, and the method then
	 * returns the initial empty string, so an empty result means serialization failed.
	 */
	public static String toJson(EnvioSolicitaProcedimentoIPSM autenticacao)
	{
		String json = "";

		try
		{
			ObjectMapper mapper = new ObjectMapper();

			// Order matters: this call switches off auto-detection for every accessor kind, and
			// the next line switches fields back on. Swapped, the ALL call would also disable
			// fields.
			mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
			mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
			json = mapper.writeValueAsString(autenticacao);
		}

		catch (JsonProcessingException e)
		{
		}

		return json;
	}

	/**
	 * Builds the whole tree in one pass from insere. insere, its exames list and each exam's
	 * codigoProcedimento must be non-null, or a NullPointerException is thrown here.
	 */
	public static EnvioSolicitaProcedimentoIPSM criaEnvioSolicitaProcedimento(InsereEnvioSolicitaProcedimentoIPSM insere)
	{
		//Operadora
		SolicitaProcedimentoDestinoIdentificadorPrestadorIPSM identificacaoDestino = new SolicitaProcedimentoDestinoIdentificadorPrestadorIPSM();
		// The same codigoPrestadorNaOperadora value identifies both the destination and, below,
		// the origin provider.
		identificacaoDestino.setCodigoPrestadorNaOperadora(insere.getCodigoPrestadorNaOperadora());
		SolicitaProcedimentoDestinoIPSM destino = new SolicitaProcedimentoDestinoIPSM();
		destino.setIdentificacaoPrestador(identificacaoDestino);

		SolicitaProcedimentoIdentificacaoTransacaoIPSM identificacao = new SolicitaProcedimentoIdentificacaoTransacaoIPSM();
		identificacao.setDataRegistroTransacao(insere.getDataRegistroTransacao());
		identificacao.setHoraRegistroTransacao(insere.getHoraRegistroTransacao());
		identificacao.setSequencialTransacao(insere.getSequencialTransacao());
		identificacao.setTipoTransacao(insere.getTipoTransacao());

		//Solicitante
		SolicitaProcedimentoOrigemIdentificadorPrestadorIPSM prestadorOrigem = new SolicitaProcedimentoOrigemIdentificadorPrestadorIPSM();
		prestadorOrigem.setCodigoPrestadorNaOperadora(insere.getCodigoPrestadorNaOperadora());
		SolicitaProcedimentoOrigemIPSM origem = new SolicitaProcedimentoOrigemIPSM();
		origem.setIdentificacaoPrestador(prestadorOrigem);
		// registroANS is also copied into cabecalhoSolicitacao further down.
		origem.setRegistroANS(insere.getRegistroANS());

		//Cabecalho
		SolicitaProcedimentoCabecalhoIPSM cabecalho = new SolicitaProcedimentoCabecalhoIPSM();
		cabecalho.setDestino(destino);
		cabecalho.setIdentificacaoTransacao(identificacao);
		cabecalho.setOrigem(origem);
		// A literal version, so changing the standard version means editing this string.
		cabecalho.setVersaoPadrao("3.02.00");

		EnvioSolicitaProcedimentoIPSM ipsm = new EnvioSolicitaProcedimentoIPSM();
		ipsm.setCabecalho(cabecalho);

		SolicitaProcedimentoCabecalhoSolicitacaoIPSM cabecalhoSolicitacao = new SolicitaProcedimentoCabecalhoSolicitacaoIPSM();
		cabecalhoSolicitacao.setNumeroGuiaPrestador(insere.getNumeroGuiaPrestador());
		cabecalhoSolicitacao.setRegistroANS(insere.getRegistroANS());

		SolicitaProcedimentoDadosBeneficiarioIPSM dadosBeneficiario = new SolicitaProcedimentoDadosBeneficiarioIPSM();
		dadosBeneficiario.setAtendimentoRN(insere.getAtendimentoRN());
		dadosBeneficiario.setIdentificadorBeneficiario(insere.getIdentificadorBeneficiario());
		dadosBeneficiario.setNomeBeneficiario(insere.getNomeBeneficiario());
		dadosBeneficiario.setNumeroCarteira(insere.getNumeroCarteira());

		SolicitaProcedimentoDadosExecutanteIPSM dadosExecutante = new SolicitaProcedimentoDadosExecutanteIPSM();
		dadosExecutante.setCNES(insere.getCNES());
		dadosExecutante.setCodigonaOperadora(insere.getCodigonaOperadora());
		dadosExecutante.setNomeContratado(insere.getNomeContratadoExecutante());

		SolicitaProcedimentoContratadoSolicitanteIPSM contratadoSolicitante = new SolicitaProcedimentoContratadoSolicitanteIPSM();
		contratadoSolicitante.setCpfContratado(insere.getCpfContratadoSolicitado());
		contratadoSolicitante.setNomeContratado(insere.getNomeContratadoSolicitado());

		SolicitaProcedimentoProfissionalSolicitanteIPSM profissionalSolicitante = new SolicitaProcedimentoProfissionalSolicitanteIPSM();
		profissionalSolicitante.setCbos(insere.getCbos());
		// The council value is passed through IPSMUtil.getCodigoMedico rather than sent exactly as
		// given.
		profissionalSolicitante.setConselhoProfissional(IPSMUtil.getCodigoMedico(insere.getConselhoProfissional()));
		profissionalSolicitante.setNomeProfissional(insere.getNomeProfissional());
		profissionalSolicitante.setNumeroConselhoProfissional(insere.getNumeroConselhoProfissional());
		profissionalSolicitante.setUf(insere.getUf());

		SolicitaProcedimentoDadosSolicitanteIPSM dadosSolicitante = new SolicitaProcedimentoDadosSolicitanteIPSM();
		dadosSolicitante.setContratadoSolicitante(contratadoSolicitante);
		dadosSolicitante.setProfissionalSolicitante(profissionalSolicitante);

		List<SolicitaProcedimentoProcedimentosSolicitadosIPSM> procedimentosSolicitados = new ArrayList<>();

		// One request entry per exam, in list order; an empty list yields an empty array. Only
		// each exam's own four values are copied here.
		for (InsereExameEnvioSolicitaProcedimentoIPSM exame : insere.getExames())
		{
			SolicitaProcedimentoProcedimentosSolicitadosIPSM proc = new SolicitaProcedimentoProcedimentosSolicitadosIPSM();
			SolicitaProcedimentoProcIPSM procedimento = new SolicitaProcedimentoProcIPSM();
			// Strips hyphens and then dots, e.g. "4.03.01-23" becomes "4.03.0123" and then
			// "4030123". replace is literal, whereas replaceAll(".") as a regex would erase every
			// character.
			procedimento.setCodigoProcedimento(exame.getCodigoProcedimento().replaceAll("-", "").replace(".", ""));
			procedimento.setCodigoTabela(exame.getCodigoTabela());
			procedimento.setDescricaoProcedimento(exame.getDescricaoProcedimento());
			proc.setProcedimento(procedimento);
			proc.setQuantidadeSolicitada(exame.getQuantidadeSolicitada());

			procedimentosSolicitados.add(proc);
		}

		// The list is copied into an exactly sized array because setProcedimentosSolicitados takes
		// an array.
		SolicitaProcedimentoProcedimentosSolicitadosIPSM[] array = new SolicitaProcedimentoProcedimentosSolicitadosIPSM[procedimentosSolicitados.size()];

		procedimentosSolicitados.toArray(array);

		SolicitaProcedimentoSolicitacaoSPSADTipsm solicitacaoSPSADT = new SolicitaProcedimentoSolicitacaoSPSADTipsm();
		solicitacaoSPSADT.setCabecalhoSolicitacao(cabecalhoSolicitacao);
		solicitacaoSPSADT.setCaraterAtendimento(insere.getCaraterAtendimento());
		solicitacaoSPSADT.setDadosBeneficiario(dadosBeneficiario);
		solicitacaoSPSADT.setDadosExecutante(dadosExecutante);
		solicitacaoSPSADT.setDadosSolicitante(dadosSolicitante);
		solicitacaoSPSADT.setDataSolicitacao(insere.getDataSolicitacao());
		solicitacaoSPSADT.setIndicacaoClinica(insere.getIndicacaoClinica());
		solicitacaoSPSADT.setNumeroGuiaPrincipal(insere.getNumeroGuiaPrincipal());
		solicitacaoSPSADT.setProcedimentosSolicitados(array);

		SolicitaProcedimentoSolicitacaoProcedimentoIPSM solicitacaoProcedimento = new SolicitaProcedimentoSolicitacaoProcedimentoIPSM();
		solicitacaoProcedimento.setSolicitacaoSPSADT(solicitacaoSPSADT);

		// The body nests as prestadorParaOperadora, then solicitacaoProcedimento, then
		// solicitacaoSPSADT.
		SolicitaProcedimentoPrestadorOperadoraIPSM prestadorParaOperadora = new SolicitaProcedimentoPrestadorOperadoraIPSM();
		prestadorParaOperadora.setSolicitacaoProcedimento(solicitacaoProcedimento);
		ipsm.setPrestadorParaOperadora(prestadorParaOperadora);

		return ipsm;
	}
}
