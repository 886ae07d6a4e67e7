/*
 * Root of the cancellation request, holding a header and a provider-to-operator body. fromDTO
 * turns a flat DadosEnvioCancelamentoProcedimentoIPSMDto into the full nested tree and adds the
 * fixed values CANCELA_GUIA, 3.02.00 and guide type 1. toJson then serializes the tree with
 * Jackson, using getter names as keys. fromDTO must run before toJson so the tree is filled.
 * CancelaProcedimentoIPSMUtil.trataRetorno looks for the same CANCELA_GUIA text in a reply.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class EnvioCancelamentoProcedimentoIPSM {

	private EnvioCabecalhoCancelamentoProcedimentoIPSM cabecalho;
	private EnvioPrestadorParaOperadoraCancelamentoProcedimentoIPSM prestadorParaOperadora;

	public EnvioCabecalhoCancelamentoProcedimentoIPSM getCabecalho() {
		return cabecalho;
	}

	public EnvioPrestadorParaOperadoraCancelamentoProcedimentoIPSM getPrestadorParaOperadora() {
		return prestadorParaOperadora;
	}

	public void setCabecalho(EnvioCabecalhoCancelamentoProcedimentoIPSM cabecalho) {
		this.cabecalho = cabecalho;
	}

	public void setPrestadorParaOperadora(EnvioPrestadorParaOperadoraCancelamentoProcedimentoIPSM prestadorParaOperadora) {
		this.prestadorParaOperadora = prestadorParaOperadora;
	}

	/**
	 * A new ObjectMapper is created on each call. If serialization fails, the exception is dropped
	 * and the method returns the empty string it started with.
	 */
	public static String toJson(EnvioCancelamentoProcedimentoIPSM autenticacao) {

		String json = "";
		try {
			json = new ObjectMapper().writeValueAsString(autenticacao);
		} catch (JsonProcessingException e) {
		}

		return json;
	}
	
	/**
	 * Builds the tree from the bottom up: each leaf is filled from the DTO and then attached to
	 * its parent, ending with the root. Every nested object is newly created. The String and
	 * BigInteger values are the same objects the DTO holds.
	 */
	public static EnvioCancelamentoProcedimentoIPSM fromDTO(DadosEnvioCancelamentoProcedimentoIPSMDto dto) {
		EnvioDestinoCancelamentoProcedimentoIPSM destino = new EnvioDestinoCancelamentoProcedimentoIPSM();
		destino.setRegistroANS(dto.getRegistroANS());
		
		EnvioIdentificacaoTransacaoCancelamentoProcedimentoIPSM identificacaoTransacao = new EnvioIdentificacaoTransacaoCancelamentoProcedimentoIPSM();
		identificacaoTransacao.setDataRegistroTransacao(dto.getDataRegistroTransacao());
		identificacaoTransacao.setHoraRegistroTransacao(dto.getHoraRegistroTransacao());
		identificacaoTransacao.setSequencialTransacao(dto.getSequencialTransacao());
		// Fixed transaction type; trataRetorno checks replies for this same text.
		identificacaoTransacao.setTipoTransacao("CANCELA_GUIA");
		
		EnvioIdentificacaoPrestadorCancelamentoProcedimentoIPSM identificacaoPrestador = new EnvioIdentificacaoPrestadorCancelamentoProcedimentoIPSM();
		identificacaoPrestador.setCnpj(dto.getCnpj());
		
		EnvioOrigemCancelamentoProcedimentoIPSM origem = new EnvioOrigemCancelamentoProcedimentoIPSM();
		origem.setIdentificacaoPrestador(identificacaoPrestador);
		
		EnvioCabecalhoCancelamentoProcedimentoIPSM cabecalhoIPSM = new EnvioCabecalhoCancelamentoProcedimentoIPSM();
		cabecalhoIPSM.setDestino(destino);
		cabecalhoIPSM.setIdentificacaoTransacao(identificacaoTransacao);
		cabecalhoIPSM.setOrigem(origem);
		// The standard version is fixed here and not taken from the DTO.
		cabecalhoIPSM.setVersaoPadrao("3.02.00");
		
		EnvioIdentificacaoCancelamentoProcedimentoIPSM identificacao = new EnvioIdentificacaoCancelamentoProcedimentoIPSM();
		identificacao.setCodigoPrestadorNaOperadora(dto.getCodigoPrestadorNaOperadora());
		
		EnvioDadosPrestadorCancelamentoProcedimentoIPSM dadosPrestador = new EnvioDadosPrestadorCancelamentoProcedimentoIPSM();
		dadosPrestador.setIdentificacao(identificacao);
		dadosPrestador.setNomeContratado(dto.getNomeContratado());
		dadosPrestador.setNumeroCNES(dto.getNumeroCNES());
		
		EnvioIdentificacaoFontePagadoraCancelamentoProcedimentoIPSM identificacaoFontePagadora = new EnvioIdentificacaoFontePagadoraCancelamentoProcedimentoIPSM();
		// registroANS is written a second time, here as the paying source inside the guide data.
		identificacaoFontePagadora.setRegistroANS(dto.getRegistroANS());
		
		EnvioDadosGuiaCancelamentoProcedimentoIPSM dadosGuia = new EnvioDadosGuiaCancelamentoProcedimentoIPSM();
		dadosGuia.setDataEmissaoGuia(dto.getDataEmissaoGuia());
		dadosGuia.setIdentificacaoFontePagadora(identificacaoFontePagadora);
		dadosGuia.setNumeroGuiaPrestador(dto.getNumeroGuiaPrestador());
		
		EnvioGuiaCancelamentoProcedimentoIPSM guia = new EnvioGuiaCancelamentoProcedimentoIPSM();
		guia.setDadosGuia(dadosGuia);
		
		EnvioCancelaGuiaCancelamentoProcedimentoIPSM cancelaGuia = new EnvioCancelaGuiaCancelamentoProcedimentoIPSM();
		cancelaGuia.setDadosPrestador(dadosPrestador);
		cancelaGuia.setGuia(guia);
		cancelaGuia.setObservacao(dto.getObservacao());
		// The guide type is the fixed string 1 for every request built here.
		cancelaGuia.setTipoGuia("1");
		cancelaGuia.setUsuario(dto.getUsuario());
		
		EnvioPrestadorParaOperadoraCancelamentoProcedimentoIPSM prestadorParaOperadoraIPSM = new EnvioPrestadorParaOperadoraCancelamentoProcedimentoIPSM();
		prestadorParaOperadoraIPSM.setCancelaGuia(cancelaGuia);
		
		EnvioCancelamentoProcedimentoIPSM envio = new EnvioCancelamentoProcedimentoIPSM();
		envio.setCabecalho(cabecalhoIPSM);
		envio.setPrestadorParaOperadora(prestadorParaOperadoraIPSM);
		
		return envio;
	}

}
