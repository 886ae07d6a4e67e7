/*
 * Turns ASTM records from the analyzer into one result map per order, and writes that map to the
 * LIS database. An order record first saves the previous order through salvaExame. It then splits
 * the sample ID into branch, request and tube codes and looks up the LIS exam. Each later result
 * record maps the instrument code to a result key, normalizes the value and keeps its flags. The
 * maps exame_atual and flagsExame are replaced on every order. While exame_atual is null, result
 * records are ignored until the next order record.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000i;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

public class RecordParser extends ASTMRecordParser {

	// Descrição das flags enviadas pelo equipamento
	private Map<String, String> flags = new HashMap<String, String>();
	// Flags apenas dos exames
	private Map<String, String> flagsExame = new HashMap<String, String>();
	
	/**
	 * Holds the equipment variables loaded in the constructor; trataResultRecord reads the
	 * histogram import path from it.
	 */
	private InterfaceConfiguracao configuracao;
	
	public RecordParser(InterfaceASTMListener equip) {
		super(equip);
		// Keys are whole flag strings; a result's flag gets a description only when it matches one
		// of these exactly.
		flags.put("L", "Lower than patient limit"); // Abaixo do valor de referência
		flags.put("H", "Higher than patient limit"); // Acima do valor de referência
		flags.put(">", "Out of linearity range");
		flags.put("N", "Normal");
		flags.put("A", "Analysis error or hardware problem");
		flags.put("W", "Low reliability");

		// Carrega o valor de configuração para importação da imagem
		configuracao = new InterfaceConfiguracao();
		// Only the first configured equipment's variables are loaded, whatever equipment this
		// parser serves.
		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
	}

	@Override
	protected void trataOrderRecord(String record) throws Exception {
		// salva exame antes de trocar exame atual
 		if (exame_atual != null)
			salvaExame(exame_atual);
		// Fresh maps for each order keep results and flags from the previous order out of this
		// one.
		exame_atual = new HashMap<String, Object>();
		flagsExame = new HashMap<String, String>();

		Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
		exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
		exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
		
		String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);

		Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

		// The request code is taken from the rack-position component of the sample ID, the same
		// value used below as rack_pos.
		String req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
		if (!Funcoes.textoVazio(req_codigo))
			req_codigo = req_codigo.trim();
		
		// A non-numeric or null code makes parseLong throw; the order is reported and exame_atual
		// is cleared, so its result records are skipped.
		try {
			Long.parseLong(req_codigo);
		} catch (Exception ex) {
			StringBuilder msg = new StringBuilder();
			msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
			msg.append(req_codigo);
			equip.fireExcecaoEncontrada(msg.toString());
			exame_atual = null;
			return;
		}
		
		// The code is padded to the full tube-code width so that the fixed-width substrings below
		// line up.
		int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
		req_codigo = Funcoes.preencheZero(req_codigo, qtde);
		
		// para identificar rack para impressão da etiqueta de correção 
		String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
		String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
		
		// Rack ID "R1" with position "3" gives "R1-3"; a null ID leaves just the position, and a
		// null position leaves just the ID.
		exame_atual.put("rack_position", (rack_id != null ? new StringBuilder(rack_id).append((rack_pos != null ? "-" + rack_pos : "")).toString() : rack_pos));
		
		// With digit counts 2, 6 and 2, the code "0112345601" splits into fil "01", rec "01" and
		// req "123456".
		String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
		req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
		// The cast requires equip to be an InterfaceListener; its NOME_EXAME is the alternative
		// exam name used for the lookups.
		String emi_alternativo = ((InterfaceListener)equip).NOME_EXAME;
		
		String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
		
		ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

		exame_atual.put(INT_CODIGO, int_codigo);
		exame_atual.put(FIL_CODIGO, fil_codigo);
		exame_atual.put(REC_CODIGO, rec_codigo);
		exame_atual.put(REQ_CODIGO, req_codigo);
		// The codes are already stored, but the whole map is dropped here when the LIS exam is not
		// found.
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
		// se exame atual for nulo, LIS não conhece esse exame
		if (exame_atual == null)
			return;
		// checa se exame foi cancelado
		String action_code = (String) exame_atual.get(ACTION_CODE);
		String report_type = (String) exame_atual.get(REPORT_TYPE);

		// Action code "Q" or report type "X" discards the whole order, not just this result,
		// because exame_atual becomes null.
		if (action_code != null && action_code.equals("Q")) {
			exame_atual = null;
			return;
		}

		if (report_type != null && report_type.equals("X")) {
			exame_atual = null;
			return;
		}

		Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
		// recuperando códigos
		String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
		String int_codigo = (String) exame_atual.get(INT_CODIGO);
		String req_codigo = (String) exame_atual.get(REQ_CODIGO);
		String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
		String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
		String rec_codigo = (String) exame_atual.get(REC_CODIGO);
		
		// Field 3 is the instrument test ID and field 4 is its value.
		String campoHemog = result_fields.get(3); // NAo mexer. Campo que armazena o código do exame
		String campoFlag = result_fields.get(3); // NAo mexer. Mesmo campo, usado como chave das flags
		String resultado = result_fields.get(4);
		
		// Trata o campo
		campoHemog = parseCampoHemograma(campoHemog);
		
		// Campos de histograma trazem o nome do arquivo de imagem como resultado
		if (verificaCampoHemograma(campoHemog)){
			try {
				// The path is the base, then a yyyyMMdd folder for the current day, then the file
				// name. A separator goes after the base only when the base does not end in a
				// backslash. If no path is configured, the file name stays as the result.
				if (!Funcoes.textoVazio(configuracao.getCaminhoHistogramaImportacao())){
					int tamanhoCaminho = configuracao.getCaminhoHistogramaImportacao().length();
					String data = Funcoes.formataData("yyyyMMdd", new Date());
					// Verifica a barra no final do caminho para histograma
		    		if (configuracao.getCaminhoHistogramaImportacao().substring(tamanhoCaminho -1, tamanhoCaminho).equals("\\")){
		    			// Monta o caminho: caminho configurado + data + separador + arquivo
		    			String caminho = configuracao.getCaminhoHistogramaImportacao() + data + System.getProperty("file.separator") + resultado;
		    			resultado =  convertImg(caminho);
		    		} else {
		    			// Monta o caminho: caminho configurado + separador + data + separador + arquivo
		    			String caminho = configuracao.getCaminhoHistogramaImportacao() + System.getProperty("file.separator") + data + System.getProperty("file.separator") + resultado;
		    			resultado = convertImg(caminho);
		    		}
				}
			} catch (IOException e) {
				// On a read failure convertImg throws before the assignment, so resultado keeps
				// the file name.
				e.printStackTrace();
			}  
	    } else {
			// ".5" becomes "0,5" and "12." becomes "12,0".
			resultado = resultado.replaceAll("\\.", ",");
			if (resultado.startsWith(","))
				resultado = "0" + resultado;
			if ((resultado.length() >= 1) && (resultado.charAt(resultado.length() - 1) == ','))
				resultado += "0";
	    }
		
		exame_atual.put(campoHemog, resultado);
		
		// faz tratamento de flags
		String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
		// "flag_alerta" is overwritten by each flagged result, so only the last flag stays there.
		// flagsExame keeps one entry per test, keyed by the code without carets; for example,
		// "^^^^WBC^1" becomes "WBC".
		if (flags != null && !flags.equals("") && !Funcoes.textoVazio(campoHemog)) {
			exame_atual.put("flag_alerta", flags);
			campoFlag = campoFlag.replaceAll("\\^1", "");
			campoFlag = campoFlag.replaceAll("\\^", "");
			// Se existir descrição para essa flag, substituir
			if (this.flags.containsKey(flags))
				flagsExame.put(campoFlag, this.flags.get(flags));
			else 
				flagsExame.put(campoFlag, flags);
		}
	}
	
	// Verifica se o campo é do tipo histograma 
	private boolean verificaCampoHemograma(String campo){
		// Matches the four keys that parseCampoHemograma gives to image results.
		if (campo.equals("sysmex_histograma_rbc")) {
			return true;
		} else if (campo.equals("sysmex_histograma_plt")) {
			return true;
		} else if (campo.equals("sysmex_histograma_scat_dif")) {
			return true;
		}else if (campo.equals("sysmex_histograma_scat_wbc")) {
			return true;
		} 
		return false;
	}
	
	/**
	 * "^1" is removed before the lone carets so that its digit goes too. The comparison ignores
	 * case, and an unknown code returns "".
	 */
	private String parseCampoHemograma(String campo){
		campo = campo.replaceAll("\\^1", "");
		campo = campo.replaceAll("\\^", "");
		
		if (campo.equalsIgnoreCase("WBC"))
			return "leucocitos";
		else if (campo.equalsIgnoreCase("RBC"))
			return "hemacias";
		else if (campo.equalsIgnoreCase("HGB"))
			return "hgb";
		else if (campo.equalsIgnoreCase("HCT"))
			return "hct";
		else if (campo.equalsIgnoreCase("MCV"))
			return "vcm";
		else if (campo.equalsIgnoreCase("MCH"))
			return "hcm";
		else if (campo.equalsIgnoreCase("MCHC"))
			return "chcm";
		else if (campo.equalsIgnoreCase("PLT"))
			return "plaquetas";
		else if (campo.equalsIgnoreCase("NEUT%"))
			return "neutrofilo_percentual";
		else if (campo.equalsIgnoreCase("LYMPH%"))
			return "linfocitos_tipicos_percentual";
		else if (campo.equalsIgnoreCase("MONO%"))
			return "monocitos_percentual";
		else if (campo.equalsIgnoreCase("EO%"))
			return "eosinofilos_percentual";
		else if (campo.equalsIgnoreCase("BASO%"))
			return "basofilos_percentual";
		else if (campo.equalsIgnoreCase("NEUT#"))
			return "neutrofilo_contagem";
		else if (campo.equalsIgnoreCase("LYMPH#"))
			return "linfocitos_tipicos_contagem";
		else if (campo.equalsIgnoreCase("MONO#"))
			return "monocitos_contagem";
		else if (campo.equalsIgnoreCase("EO#"))
			return "eosinofilos_contagem";
		else if (campo.equalsIgnoreCase("BASO#"))
			return "basofilos_contagem";
		else if (campo.equalsIgnoreCase("RDW-SD"))
			return "rdw_sd";
		else if (campo.equalsIgnoreCase("RDW-CV"))
			return "rdw_cv";
		else if (campo.equalsIgnoreCase("MPV"))
			return "vpm";
		else if (campo.equalsIgnoreCase("PDW"))
			return "pdw";
		
		else if (campo.equalsIgnoreCase("DIST_RBC"))
			return "sysmex_histograma_rbc";
		else if (campo.equalsIgnoreCase("DIST_PLT"))
			return "sysmex_histograma_plt";
		else if (campo.equalsIgnoreCase("SCAT_DIFF"))
			return "sysmex_histograma_scat_dif";
		else if (campo.equalsIgnoreCase("SCAT_WBC/BASO"))
			return "sysmex_histograma_scat_wbc";
		return "";
	}
	
	/**
	 * Reads the image, turns it back into bytes with ImagemUtils and returns them as Base64 text.
	 * A missing file is reported and yields "", so an empty result is stored.
	 */
	private String convertImg(String caminho) throws IOException{
		if (Funcoes.arquivoExiste(caminho)) {
			Base64 b64 = new Base64();
			BufferedImage imgNew = ImageIO.read(new File(caminho));
			return b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
		}
		equip.fireExcecaoEncontrada("Arquivo não existente ou não há conexão. "+ caminho);
		return "";
	}
	
	@Override
	protected void salvaExame(Map<String, Object> dados) throws Exception {
		// mantendo códigos
		String fil_codigo = (String) dados.remove(FIL_CODIGO);
		String int_codigo = (String) dados.remove(INT_CODIGO);
		String req_codigo = (String) dados.remove(REQ_CODIGO);
		String exa_codigo = (String) dados.remove(EXA_CODIGO);
		String mco_codigo = (String) dados.remove(MCO_CODIGO);
		String rec_codigo = (String) dados.remove(REC_CODIGO);
		
		dados.remove(ACTION_CODE);
		dados.remove(REPORT_TYPE);

		// flags no formato "campo = descrição"
		List<String> flags = null;
		// flags stays null when the order had no flagged results; each entry reads like "WBC =
		// Higher than patient limit".
		if (!flagsExame.isEmpty()) {
			flags = new ArrayList<String>();
			for (String key : this.flagsExame.keySet()) {
				flags.add(String.format("%s = %s", key, flagsExame.get(key)));
			}
		}

		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		
		// pegando todos os exames relacionados à requisição
		List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
						
		// The same result map is written to every exam BDUtil returns for these codes, all through
		// the same two statements.
		for (BDExame exame : exames) {
			equip.atualizarDadosExame(st, st2, fil_codigo, exame.getRequisicao(), exame.getRecipiente(), exame.getExame(), exame.getMaterial(), int_codigo, dados, flags);
		}
		
		Conexao.fecharStatement(st, st2);		
	}
}
