/*
 * Parses the analyzer's ASTM records by reusing the inherited parser and replacing how it handles
 * orders and results. recordFound drops one leading character, reads the record type and hands the
 * record to a handler. An order record first saves the exam gathered so far, then resolves the
 * tube code against the LIS and starts a new exame_atual and flagsExame. The result records that
 * follow add fields and flags to that map. If an order cannot be resolved, exame_atual becomes
 * null and results are ignored until the next order.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxn550;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

public class RecordParser extends evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000ibi.RecordParser {

	public RecordParser(InterfaceASTMListener equip) {
		super(equip);
	}

	/**
	 * A null or unlisted record type is dropped silently, and the termination handler receives no
	 * record text.
	 */
	@Override
	public void recordFound(String record) throws Exception {

		// remove o primeiro caractere do registro
		record = record.substring(1);

		// recupera o tipo de registro
		String record_type = ASTMStandard.getRecordTypeIdentifier(record);

		// verifica o tipo do registro e chama o metodo correspondente
		if (record_type != null) {

			if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)) {

				trataHeaderRecord(record);

			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)) {

				trataPatientRecord(record);

			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)) {

				trataOrderRecord(record);

			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)) {

				trataResultRecord(record);

			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)) {

				trataCommentRecord(record);

			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)) {

				trataRequestRecord(record);

			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {

				trataTerminationRecord();

			}

		}

	}

	/**
	 * Fills exame_atual with the action code, report type, rack position and the filial, request,
	 * tube, LIS, exam and material codes. Any failure reports an exception and leaves exame_atual
	 * null.
	 */
	@Override
	protected void trataOrderRecord(String record) throws Exception {
		// Verifica se encontrou um resultado
		if (exame_atual != null) {

			// ************************************************************//
			// procedimento para salvar o resultado atual de acordo com a
			// interface
			// ***********************************************************//

			salvaExame(exame_atual);

		} // Fim if( exame_atual != null )

		exame_atual = new HashMap<>();
		flagsExame = new HashMap<>();

		Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);

		// action code
		exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));

		// report type
		exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

		// barcode
		String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
		Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

		// The request code is the entry under ORDER_SYS_SAMPLE_RACK_POS, which is the same entry
		// read later as rack_pos. It is trimmed only when it is not blank.
		String req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
		if (!Funcoes.textoVazio(req_codigo)) {
			req_codigo = req_codigo.trim();
		}

		// o codigo da requisicao e' numerico ?
		try {
			// A null or non-numeric code throws here, and the sample is then reported as a request
			// that does not exist or is not interfaced.
			Long.parseLong(req_codigo);
		} catch (Exception ex) {

			StringBuilder msg = new StringBuilder();
			msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
			msg.append(req_codigo);

			equip.fireExcecaoEncontrada(msg.toString());

			exame_atual = null;

			return;
		}

		// qtde is the full tube-code length: with 2 filial, 6 request and 2 tube digits it is 10,
		// and Funcoes.preencheZero brings the code to that length.
		int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
				+ ParametrosGerais.getDigitosTuboTubo();

		req_codigo = Funcoes.preencheZero(req_codigo, qtde);

		// posicao da amostra no rack
		String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
		String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);

		// Rack ID "R1" with position "5" gives "R1-5". A missing position gives "R1", and a
		// missing rack ID gives only the position.
		exame_atual.put("rack_position", rack_id != null ? new StringBuilder(rack_id).append(rack_pos != null ? "-" + rack_pos : "").toString() : rack_pos);

		// recupera dados da requisicao
		String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());

		// The filial and tube parts must be cut before req_codigo is overwritten with its middle
		// part. With 2 and 2 digits, "0112345603" gives filial "01", tube "03" and request
		// "123456".
		String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

		req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(),
				req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

		String emi_alternativo = ((evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000ibi.InterfaceListener) equip).NOME_EXAME;

		// recupera o codigo do exame no lis

		// se nao encontrar na emissao principal, tenta as emissoes alternativas
		// Emissions are tried in order: NOME_EXAME, then BRANCA, VERMELHA and PLAQUETAS. The first
		// non-null code wins, and emi_alternativo keeps the emission that matched, or PLAQUETAS
		// when none did.
		String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
		if (int_codigo == null) {
			emi_alternativo = "BRANCA";
			int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
			if (int_codigo == null) {
				emi_alternativo = "VERMELHA";
				int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
			}
			if (int_codigo == null) {
				emi_alternativo = "PLAQUETAS";
				int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
			}
		}

		// The exam lookup repeats the same fallback on its own, so the emission it ends on can
		// differ from the one that produced int_codigo, which may still be null here.
		ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

		if (exame == null) {
			emi_alternativo = "BRANCA";
			exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

			if (exame == null) {
				emi_alternativo = "VERMELHA";
				exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
			}

			if (exame == null) {
				emi_alternativo = "PLAQUETAS";
				exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);	
			}
		}

		// These codes are stored even when no exam was found, but in that case the whole map is
		// discarded just below.
		exame_atual.put(INT_CODIGO, int_codigo);
		exame_atual.put(FIL_CODIGO, fil_codigo);
		exame_atual.put(REC_CODIGO, rec_codigo);
		exame_atual.put(REQ_CODIGO, req_codigo);

		if (exame != null) {
			exame_atual.put(EXA_CODIGO, exame.getNomeExame());
			exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
		} else {
			equip.fireExcecaoEncontrada(
					"Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " "
							+ req_codigo + " " + rec_codigo);
			exame_atual = null;
			return;
		}

	} // Fim trataOrder

	/**
	 * Maps the analyzer's extra field names, after trataCampos, to column names and sends any
	 * other name to the inherited mapping. The four DIST_/SCAT_ names map to the values that
	 * verificaCampoHemograma treats as image fields.
	 */
	@Override
	protected String parseCampoHemograma(String campo) {

		// normaliza o nome do campo
		campo = trataCampos(campo);
		if (campo.equalsIgnoreCase("NEUT%W")) {
			return "neutrofilo_percentual";
		} else if (campo.equalsIgnoreCase("IG%")) {
			return "ig_percentual";
		} else if (campo.equalsIgnoreCase("IG#")) {
			return "ig_contagem";
		} else if (campo.equalsIgnoreCase("DIST_RBC")) {
			return "dist_rbc";
		} else if (campo.equalsIgnoreCase("DIST_PLT")) {
			return "dist_plt";
		} else if (campo.equalsIgnoreCase("SCAT_WDF")) {
			return "scat_wdfa";
		} else if (campo.equalsIgnoreCase("SCAT_WDF-CBC")) {
			return "scat_wdf_cbc";
		}

		return super.parseCampoHemograma(campo);

	}

	/**
	 * Field 3 of the result record holds the test name and field 4 its value. The value is stored
	 * under the mapped column, and its flag goes to flagsExame.
	 */
	@Override
	protected void trataResultRecord(String record) throws SQLException {
		// pula o resto se nao ha exame atual
		if (exame_atual == null) {
			return;
		}

		String action_code = (String) exame_atual.get(ACTION_CODE);
		String report_type = (String) exame_atual.get(REPORT_TYPE);

		// Action code Q or report type X discards the sample, so its remaining result records also
		// stop at the null check above.
		if (action_code != null && action_code.equals("Q")) {
			exame_atual = null;
			return;
		}

		if (report_type != null && report_type.equals("X")) {
			exame_atual = null;
			return;
		}

		Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

		String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
		String int_codigo = (String) exame_atual.get(INT_CODIGO);
		String req_codigo = (String) exame_atual.get(REQ_CODIGO);
		String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
		String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
		String rec_codigo = (String) exame_atual.get(REC_CODIGO);

		String campoHemog = result_fields.get(3);
		// campoHemog becomes the column name, while campoFlag is only normalized and serves as the
		// key in flagsExame.
		String campoFlag = result_fields.get(3);
		String resultado = result_fields.get(4);

		// converte o nome do campo do hemograma para a base
		campoHemog = parseCampoHemograma(campoHemog);

		campoFlag = trataCampos(campoFlag);

		// campos de imagem: o resultado e' o nome do arquivo, convertido para base64
		if(verificaCampoHemograma(campoHemog)){

			try {
				// With no import path configured, the result stays the file name. A path ending in
				// a backslash gets the yyyyMMdd folder appended directly; otherwise a separator is
				// inserted first.
				if (!Funcoes.textoVazio(configuracao.getCaminhoHistogramaImportacao())) {

					int tamanhoCaminho = configuracao.getCaminhoHistogramaImportacao().length();

					String data = Funcoes.formataData("yyyyMMdd", new Date());

					if(configuracao.getCaminhoHistogramaImportacao().substring(tamanhoCaminho - 1, tamanhoCaminho).equals("\\")){
						String caminho = configuracao.getCaminhoHistogramaImportacao() + data + 
								System.getProperty("file.separator") + resultado;

						resultado = convertImgDaPasta(caminho);
					}else{
						String caminho = configuracao.getCaminhoHistogramaImportacao() + System.getProperty("file.separator") +
								data + System.getProperty("file.separator") + resultado;

						resultado = convertImgDaPasta(caminho);
					}

				}
			}catch (IOException e) {
				// On a read error the stack trace is printed and the result keeps the file name.
				e.printStackTrace();
			}		
		}else{

			// Numbers switch to a comma as decimal separator: "12.5" becomes "12,5", ".5" becomes
			// "0,5" and "12." becomes "12,0".
			resultado = resultado.replaceAll("\\.", ",");
			if (resultado.startsWith(",")) {
				resultado = "0" + resultado;
			}
			if (resultado.length() >= 1) {
				if (resultado.charAt(resultado.length() - 1) == ',') {
					resultado += "0";
				}
			}

		}

		exame_atual.put(campoHemog, resultado);

		// trata a flag
		String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);

		// flag_alerta keeps the flag of the latest flagged result. With the abnormality-only
		// setting off, a flag goes to flagsExame if it is not "N" or if Funcoes.textoVazio does
		// not find it empty. With the setting on, only "A" does.
		if (flags != null && !flags.equals("") && (!Funcoes.textoVazio(campoHemog) || !Funcoes.textoVazio(campoFlag))) {
			exame_atual.put("flag_alerta", flags);

			if ((!configuracao.getExibirSomenteFlagsDeAnormalidade()
					&& (!flags.equals("N") || !Funcoes.textoVazio(flags)))
					|| (configuracao.getExibirSomenteFlagsDeAnormalidade()
							&& flags.equals("A"))) {
				flagsExame.put(campoFlag, flags);
			}

		}
	}

	private boolean verificaCampoHemograma(String campo){

		if(campo.equals("scat_wdfa")){
			return true;
		}else if (campo.equals("scat_wdf_cbc")){
			return true;
		}else if (campo.equals("dist_rbc")){
			return true;
		}else if (campo.equals("dist_plt")){
			return true;
		}
		return false;
	}

	/**
	 * Both paths are made canonical. A path that resolves outside the configured import folder,
	 * for example through ".." in the file name, is reported and gives an empty result instead of
	 * being read.
	 */
	private String convertImgDaPasta(String caminho) throws IOException {
		File pasta = new File(configuracao.getCaminhoHistogramaImportacao()).getCanonicalFile();
		File arquivo = new File(caminho).getCanonicalFile();
		if (!arquivo.toPath().startsWith(pasta.toPath())) {
			equip.fireExcecaoEncontrada("Arquivo não existente ou não há conexão. " + caminho);
			return "";
		}
		return convertImg(caminho);
	}

	/**
	 * Reads the file with ImageIO, turns it into bytes through ImagemUtils and returns Base64
	 * text. A missing file is reported and gives an empty string.
	 */
	private String convertImg(String caminho) throws IOException {

		if(Funcoes.arquivoExiste(caminho)){

			Base64 b64 = new Base64();

			File img = new File(caminho);

			BufferedImage imgNew = ImageIO.read(img);

			return b64.encodeAsString(ImagemUtils.imageToByte(imgNew));

		}else{
			equip.fireExcecaoEncontrada("Arquivo não existente ou não há conexão. " + caminho);
		}
		return "";
	}
}
