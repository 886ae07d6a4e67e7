/*
 * Derives a readable error text and a rejection flag from a DB web-service response during
 * construction, storing both in fields inherited from ProcessaErroRetornoWebServiceLabExterno. An
 * empty response counts as a communication failure. A response with both ct_ErroIntegracao_v2 and
 * ErroPedido is rejected and described from the ErroPedido block plus one line per confirmation
 * exam. A response with only the integration tag gets a fixed message and is not flagged as
 * rejected.
 */
package evtevex.laboratorio.triagem.externo.exportadores.db2;

import evtevex.laboratorio.triagem.externo.exportadores.ProcessaErroRetornoWebServiceLabExterno;
import evtevex.util.StringUtil;

public class ProcessaErroRetornoWebServiceDB extends ProcessaErroRetornoWebServiceLabExterno {

	private final static String CONFIRMACAO_PROCEDIMENTO = "ct_ConfirmacaoProcedimento_v2";
	
	static final String ERRO_PEDIDO = "ErroPedido";
	static final String ERRO_INTEGRACAO = "ct_ErroIntegracao_v2";
	static final String ERRO = "Erro";	
	static final String DESCRICAO = "Descricao";
	static final String CODIGO = "Codigo";
			
	/**
	 * All processing happens here, so callers read the results from the inherited fields right
	 * after construction.
	 */
	public ProcessaErroRetornoWebServiceDB(String xmlRetorno) {
		super(xmlRetorno);		
		processaRetorno();
	}
	
	private void processaRetorno() {

		if(StringUtil.isEmpty(this.xmlRetorno)) {
			this.registroRejeitado = true;
			this.xmlErro = "Falha na comunicação com o Diagnóstico Brasil";
			return;
		}
		
		if (xmlRetorno.indexOf(ERRO_INTEGRACAO) > -1) {
			if(xmlRetorno.indexOf(ERRO_PEDIDO) > -1) {
				this.registroRejeitado = true;
				if (xmlRetorno.indexOf(ERRO) > -1) {
					String registroRejeitado = StringUtil.getValor(xmlRetorno, ERRO_PEDIDO);
					if (registroRejeitado.indexOf(DESCRICAO) > -1){
						String descricao = "";
						// For code 7, the Descricao inside ErroPedido is overwritten and that
						// block is written back into xmlDetalhe, so the detail carries the fixed
						// message too.
						if (StringUtil.getValor(registroRejeitado, CODIGO).equals("7")) {
							descricao = "Não foi possível enviar lote para o Apoio. Entre em contato com o Laboratório Diagnóstico Brasil (Administrativo).";
							StringBuilder registroRejeitadoSB = new StringBuilder(registroRejeitado);
							StringUtil.setValor(registroRejeitadoSB, DESCRICAO, descricao);
							StringBuilder xmlDetalheSB = new StringBuilder(this.xmlDetalhe);
							StringUtil.setValor(xmlDetalheSB, ERRO_PEDIDO, registroRejeitadoSB.toString());
							this.xmlDetalhe = xmlDetalheSB.toString();
						} else {							
							descricao = StringUtil.getValor(registroRejeitado, DESCRICAO);							
						}
						// Keeps only the text after the last colon; for example, "Erro: pedido:
						// invalido" gives "invalido".
						String[] descricaoSplit = descricao.split("\\:");
						this.xmlErro = descricaoSplit[descricaoSplit.length - 1].replace("\\]", "").replace("\\>", "").trim();
						// Appends one line per confirmation exam in the form "CodigoExameDB -
						// Descricao".
						for (String exame : StringUtil.getValores(xmlRetorno, CONFIRMACAO_PROCEDIMENTO)) {
							this.xmlErro = this.xmlErro
									.concat("\n")
									.concat(StringUtil.getValor(exame, "CodigoExameDB"))
									.concat(" - ")
									.concat(StringUtil.getValor(exame, DESCRICAO));
						}
					}
				}
			} else {
				this.xmlErro = "Não foi possível enviar lote para o Apoio. Entre em contato com o Laboratório Diagnóstico Brasil (Administrativo).\n" 
						+ StringUtil.getValor(xmlRetorno, DESCRICAO);
			}
		}
	}
}
