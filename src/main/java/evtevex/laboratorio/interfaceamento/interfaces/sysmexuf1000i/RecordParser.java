/*
 * Turns ASTM order and result records from the UF1000i into database updates. Each order record
 * starts a new in-progress map in exame_atual after saving the previous one, decodes the request
 * code from the sample id and looks up the LIS exam; result records then add one mapped field per
 * test, with decimal commas or Base64 image data. Setting exame_atual to null makes the following
 * results be ignored until the next order. salvaExame strips the identifying keys and writes the
 * remaining fields to every exam of the request.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexuf1000i;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

/**
 * Classe de parseamento dos registros ASTM do Sysmex UF1000i
 * 
 */
public class RecordParser extends ASTMRecordParser {

	/**
	 * Maps analyser test ids, after carets and the "^1" suffix are removed, to database field
	 * names; an unmapped id yields null.
	 */
	private Map<String, String> exameCamposByTestId = new HashMap<String, String>();
	/**
	 * Holds the image folder setting, loaded once in the constructor.
	 */
	private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();

	public RecordParser() {
		// Settings come from the first configured equipment, so the image folder must be
		// configured there.
		ConfiguracaoSerial configuracaoSerial = Variaveis.equipamentos.get(0);
		configuracao.setXmlVariaveis(configuracaoSerial.getVariaveisConfiguracao());

		exameCamposByTestId.put("WBC", "LEU");
		exameCamposByTestId.put("RBC", "hemacias");
		exameCamposByTestId.put("EC", "celulas_epiteliais");
		exameCamposByTestId.put("CAST", "cilindro_hialino");
		exameCamposByTestId.put("BACT", "bacteriuria");
		exameCamposByTestId.put("RBC-S_FSC", "sysmexUF_histograma_rbc");
		exameCamposByTestId.put("WBC-S_FSC", "sysmexUF_histograma_wbc");
		exameCamposByTestId.put("SPERM-S_FSC", "sysmexUF_histograma_sperm");

		// Contagem
		exameCamposByTestId.put("NEU", "neutrofilo_contagem");
		exameCamposByTestId.put("MONO", "monocitos_contagem");
		exameCamposByTestId.put("EOS", "eosinofilos_contagem");

		exameCamposByTestId.put("HCT", "hct");
		exameCamposByTestId.put("MCH", "hcm");
		exameCamposByTestId.put("RDW", "rdw");
		exameCamposByTestId.put("MPV", "vpm");
		exameCamposByTestId.put("PDW", "pdw");

		// Percentual
		exameCamposByTestId.put("%L", "linfocitos_tipicos_percentual");
		exameCamposByTestId.put("%M", "monocitos_percentual");
		exameCamposByTestId.put("%E", "eosinofilos_percentual");
		exameCamposByTestId.put("%B", "basofilos_percentual");

	}

	@Override
	protected void trataOrderRecord(String record) throws Exception {
		if (exame_atual != null) {
			salvaExame(exame_atual);
		}
		exame_atual = new HashMap<String, Object>();

		Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);

		// código de ação "Q" (Query) indica exames recebidos para caso de
		// consulta por identificação
		exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
		exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

		String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
		// The request code is taken from the rack-position component of the system sample id.
		Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

		String req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);

		System.out.println(req_codigo);
		if (!Funcoes.textoVazio(req_codigo)) {
			req_codigo = req_codigo.trim();
		}
		System.out.println(req_codigo);

		// Verifica se é numérico
		try {
			// A non-numeric code fires an exception and nulls exame_atual, so every result up to
			// the next order is dropped.
			Long.parseLong(req_codigo);
		} catch (Exception ex) {
			StringBuilder msg = new StringBuilder();
			msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
			msg.append(req_codigo);
			equip.fireExcecaoEncontrada(msg.toString());
			exame_atual = null;
			return;
		}

		// Total code length is the sum of the branch, request and tube digit counts; for example
		// with 2, 8 and 2 the code "010006398111" splits into branch "01", request "00063981" and
		// tube "11".
		int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();

		req_codigo = Funcoes.preencheZero(req_codigo, qtde);

		String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
		String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);

		// Stored as "rackId-rackPos" when both exist, only the id when the position is null, or
		// only the position when the id is null.
		exame_atual.put("rack_position", rack_id != null ? new StringBuilder(rack_id).append(((rack_pos != null) ? "-" + rack_pos : "")).toString() : rack_pos);

		// separe the code filial, req_codigo, rec_codigo
		String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
		req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
		// pega o código do exame
		String emi_alternativo = ((InterfaceListener) equip).NOME_EXAME;

		String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

		// pega o primeiro resultado (EX: para equipamentos com múltiplos
		// exames)
		ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

		exame_atual.put(INT_CODIGO, int_codigo);
		exame_atual.put(FIL_CODIGO, fil_codigo);
		exame_atual.put(REC_CODIGO, rec_codigo);
		exame_atual.put(REQ_CODIGO, req_codigo);

		// Without a matching LIS exam the order is discarded after reporting the request codes.
		if (exame == null) {
			equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
			exame_atual = null;
			return;
		}

		exame_atual.put(EXA_CODIGO, exame.getNomeExame());
		exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());

	}

	@Override
	protected void trataResultRecord(String record) throws SQLException {
		if (exame_atual == null)
			return;

		String action_code = (String) exame_atual.get(ACTION_CODE);
		String report_type = (String) exame_atual.get(REPORT_TYPE);

		// ignora registros com código de ação "Q"
		if (action_code != null && action_code.equals("Q")) {
			exame_atual = null;
			return;
		}

		// ignora registros com tipo de relatório "X"
		if (report_type != null && report_type.equals("X")) {
			exame_atual = null;
			return;
		}

		Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

		// resgate campos da requisicao
		String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
		String int_codigo = (String) exame_atual.get(INT_CODIGO);
		String req_codigo = (String) exame_atual.get(REQ_CODIGO);
		String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
		String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
		String rec_codigo = (String) exame_atual.get(REC_CODIGO);

		// insere resultado no campo correto
		// 4.R|7|^^^WBC|10.2|/uL,...
		String campo = result_fields.get(3);
		String resultado = result_fields.get(4);

		// An image value such as "PNG&R&20171206&R&name.PNG" splits into five parts: part 2 is the
		// date folder and part 4 the file name; with no folder configured the raw reference is
		// kept.
		if(resultado.contains("PNG")) {
			try {
				if(Funcoes.textoVazio(configuracao.getCaminhoDaImagens())) {
				} else {
					int tamanhoCaminho = configuracao.getCaminhoDaImagens().length();
					String[] resultadoAux = resultado.split("&");

					String data = resultadoAux[2];
					// A separator is inserted between the folder and the date unless the folder
					// already ends with a backslash.
					if(configuracao.getCaminhoDaImagens().substring(tamanhoCaminho-1, tamanhoCaminho).equals("\\")) {

						String caminho = configuracao.getCaminhoDaImagens() + data  + System.getProperty("file.separator") + resultadoAux[4];
						resultado = convertImgDaPasta(configuracao.getCaminhoDaImagens(), caminho);
					} else {
						String caminho = configuracao.getCaminhoDaImagens()+ System.getProperty("file.separator")+	 data + System.getProperty("file.separator") + resultadoAux[4];
						resultado = convertImgDaPasta(configuracao.getCaminhoDaImagens(), caminho);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		campo = parseCampo(campo);

		// Converts to decimal comma and pads bare edges: "0.14" becomes "0,14", ".5" becomes "0,5"
		// and "5." becomes "5,0".
		resultado = resultado.replaceAll("\\.", ",");
		if (resultado.startsWith(","))
			resultado = "0" + resultado;
		if (resultado.length() >= 1 && resultado.charAt(resultado.length() - 1) == ',')
			resultado += "0";

		exame_atual.put(campo, resultado);

		// Flags are stored only for mapped fields, and a later flagged result replaces an earlier
		// one.
		String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
		if (flags != null && !flags.equals("") && !Funcoes.textoVazio(campo)) {
			exame_atual.put("flag_alerta", flags);
		}
	}

	/**
	 * Both paths are made canonical so ".." segments cannot lead outside the folder; a target not
	 * under the folder prefix yields an empty result and an exception event.
	 */
	private String convertImgDaPasta(String pasta, String caminho) throws IOException {
		String base = new File(pasta).getCanonicalPath();
		String alvo = new File(caminho).getCanonicalPath();
		String prefixo = base.endsWith(File.separator) ? base : base + File.separator;
		if (!alvo.startsWith(prefixo)) {
			equip.fireExcecaoEncontrada("Arquivo fora da pasta de gráficos. " + caminho);
			return "";
		}
		return convertImg(caminho);
	}

	/**
	 * Reads the file as an image, converts it to bytes and returns them as Base64 text; a missing
	 * file fires an exception event and returns an empty string.
	 */
	private String convertImg(String caminho) throws IOException {
		if (Funcoes.arquivoExiste(caminho)) {
			Base64 b64 = new Base64();
			File img = new File(caminho);
			BufferedImage imgNew = ImageIO.read(img);
			return b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
		} else 	{
			equip.fireExcecaoEncontrada("Arquivo não existente ou não há conexão. "+ caminho);
			return "";
		}
	}

	/**
	 * For example "^^^^RBC^1" loses "^1" and then the carets, giving "RBC" and so "hemacias".
	 */
	private String parseCampo(String campo) {
		campo = campo.replaceAll("\\^1", "");
		campo = campo.replaceAll("\\^", "");
		return exameCamposByTestId.get(campo);
	}

	/**
	 * Removing the identifying and parse keys leaves only result fields in the map, which are then
	 * applied to each exam listed for the request.
	 */
	protected void salvaExame(Map<String, Object> dados) throws Exception {
		String fil_codigo = (String) dados.remove(FIL_CODIGO);
		String int_codigo = (String) dados.remove(INT_CODIGO);
		String req_codigo = (String) dados.remove(REQ_CODIGO);
		String exa_codigo = (String) dados.remove(EXA_CODIGO);
		String mco_codigo = (String) dados.remove(MCO_CODIGO);
		String rec_codigo = (String) dados.remove(REC_CODIGO);

		// apagar códigos de parse anteriores
		dados.remove(ACTION_CODE);
		dados.remove(REPORT_TYPE);
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
		for (BDExame exame : exames) {
			equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getExame(), exame.getMaterial(), int_codigo, dados);
		}
		Conexao.fecharStatement(st, st2);
	}
}
