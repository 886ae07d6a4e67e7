package evtevex.laboratorio.exportacao.thread;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.service.exportadores.ExportaWebService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Exportação para a nova web: os logs de exportaweb vão em mensagens de até
 * Variaveis.tamanhoMensagemWeb logs por transação, e o resultado em PDF de cada exame é gerado
 * por destinatário (paciente, médico, convênio, destino, fiscal e responsável).
 */
public class ExportaWeb2 extends ExportaWeb {

	public ExportaWeb2() {
		super();
		setName("Thread Exporta Web 2");
	}

	@Override
	protected int getQuantidadeLogsEnvio() {
		return Variaveis.tamanhoMensagemWeb > 0 ? Variaveis.tamanhoMensagemWeb : TAMANHO_LOTE;
	}

	/**
	 * Agenda na ThreadCriaHtmlWeb o cálculo de página e ordem de um exame da requisição na web.
	 */
	public static void atualizaPaginaOrdemExameWeb(Statement st, String filial, String requisicao, String codigoExame, String codigoMaterial, String codigoBase) {
		ThreadCriaHtmlWeb.addLog(new BeanCriaHtmlWeb(filial, requisicao, codigoExame, codigoMaterial, codigoBase));
	}

	/**
	 * Gera os PDFs do exame do log (do exame e de cada destinatário) e devolve o comando que os
	 * grava no exame da requisição na web. Log que não é de exame não gera comando.
	 */
	public static List<ComandoLog> geraPdfExportaWeb2(String codigoFilial, String codigoLog, String operacao, String tipoOperacao) throws SQLException {
		List<ComandoLog> retorno = new ArrayList<ComandoLog>();
		if (Funcoes.textoVazio(operacao) || !"requisicaoexame".equalsIgnoreCase(StringUtil.rootXML(operacao))) {
			return retorno;
		}
		String codigoBase = StringUtil.getValor(operacao, "codigoBase");
		String codigoRequisicao = StringUtil.getValor(operacao, "codigoRequisicao");
		String codigoExame = StringUtil.getValor(operacao, "codigoExameRequisicao");
		String codigoMaterial = StringUtil.getValor(operacao, "materialExameRequisicao");
		if (Funcoes.textoVazio(codigoBase) || Funcoes.textoVazio(codigoRequisicao) || Funcoes.textoVazio(codigoExame) || Funcoes.textoVazio(codigoMaterial)) {
			return retorno;
		}
		Statement st = Conexao.getStatement();
		Map<String, String> dados;
		try {
			dados = new ExportaWebService().gerarDadosWeb(operacao, codigoFilial, getCodigoRequisicaoLocal(codigoRequisicao), st);
		} finally {
			Conexao.fecharStatement(st);
		}
		if (dados == null || dados.isEmpty()) {
			return retorno;
		}
		ArrayList<String> campos = new ArrayList<String>();
		adiciona(campos, "codigoBase", codigoBase);
		adiciona(campos, "codigoRequisicao", codigoRequisicao);
		adiciona(campos, "codigoExameRequisicao", codigoExame);
		adiciona(campos, "materialExameRequisicao", codigoMaterial);
		adiciona(campos, "resultadoPdfExameRequisicao", dados.get("pdfExame"));
		adiciona(campos, "resultadoPdfPacienteExameRequisicao", dados.get("pdfPaciente"));
		adiciona(campos, "resultadoPdfMedicoExameRequisicao", dados.get("pdfMedico"));
		adiciona(campos, "resultadoPdfConvenioExameRequisicao", dados.get("pdfConvenio"));
		adiciona(campos, "resultadoPdfDestinoExameRequisicao", dados.get("pdfDestino"));
		adiciona(campos, "resultadoPdfFiscalExameRequisicao", dados.get("pdfFiscal"));
		adiciona(campos, "resultadoPdfResponsavelExameRequisicao", dados.get("pdfResponsavel"));
		adiciona(campos, "codigoHashExameRequisicao", dados.get("codigoHash"));
		adiciona(campos, "dataConferenciaExameRequisicao", dados.get("dataConferencia"));
		adiciona(campos, "codigoUsuarioConferenciaExameRequisicao", dados.get("codigoUsuarioAssinatura"));
		adiciona(campos, "resultadoTextoExameRequisicao", dados.get("resultadoTexto"));
		retorno.add(new ComandoLog(codigoFilial, codigoLog, operacao, null, null, campos, "requisicaoexame", "A"));
		return retorno;
	}

	/**
	 * Valor nulo (PDF de grupo não gerado) fica fora do comando.
	 */
	private static void adiciona(ArrayList<String> campos, String nome, String valor) {
		if (valor != null) {
			campos.add(nome);
			campos.add(valor);
		}
	}
}
