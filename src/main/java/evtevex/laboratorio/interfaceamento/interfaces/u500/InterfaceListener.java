package evtevex.laboratorio.interfaceamento.interfaces.u500;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 
 * Treated data are in the following format:
 * 
 * <LF> 2018 NOV 21 09:02:56
 * ID:02-00000003
 * Col Yellow <?>
 * Cla Clear <?>
 * *LEU 2+  125Leu / uL
 * NIT -    neg
 * URO -    0.2 mg / dL
 * PRO -    neg
 * pH  7.0
 * BLD -    neg
 * SG  1.020
 * KET -    neg
 * BIL -    neg 
 * <CR>
 * GLU -    neg
 * <ETX><CR>
 *   
 */
public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.uriscanpro2.InterfaceListener {


	public InterfaceListener() {
		super();

	}

	/**
	 * Checks the start and end markers, splits the frame into lines and passes them to
	 * parseResults. The returned text is the reply to the device: "" means no reply, anything else
	 * is an error message.
	 */
	@Override
	public synchronized String parse(String message) {

		String retorno = null;
		String checksum = null;

		// validando bloco de resultados
		if (message.startsWith(getMsgStart()) && message.endsWith(getMsgEnd())) {

			// eliminando caracter inicial
			if (message.startsWith(getMsgStart())) {
				// replaceFirst takes the marker as a regular expression pattern.
				message = message.replaceFirst(getMsgStart(), "");

			}

			// eliminando caracter final
			if (message.endsWith(getMsgEnd())) {
				message = message.replaceFirst(getMsgEnd(), "");
			}

			// transformando a string em um Array
			ArrayList<String> fields = new ArrayList<>();
			// CR and LF are both delimiters, and runs of them collapse, so blank lines never
			// become tokens.
			StringTokenizer tokenizer = new StringTokenizer(message, new String(new char[] { '\r', '\n' }));
			while (tokenizer.hasMoreElements()) {
				fields.add(tokenizer.nextToken());
			}

			if (fields != null && !fields.isEmpty()) {

				try {
					// chama o parse dos resultados
					retorno = parseResults(fields);

					// retorna vazio, pq não quer responder para o equipamento
					if (retorno == null) {
						// null means no valid requisition or no exam was found. Nothing was
						// written, so nothing is committed.
						return "";
					}

					// Any other result commits the pending writes and schedules a refresh after
					// 2000 ms.
					if (retorno.startsWith("Erro")) {
						// retorna a mensagem de erro
						return retorno;
					} else {
						// grava no banco
						Conexao.arquivaSQL();

						// gera a thread para fazer o refresh
						RefreshTimer.waitAndRefresh(this, 2000);
					}
				} catch (SQLException ex) {
					// parseResults catches everything inside its own try. So an SQLException here
					// comes from obtaining its statements or from the commit.
					ErrorLogger.mostraMensagem(null,
							"Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(),
							ex.getStackTrace());
					try {
						// Pending writes are rolled back. If that also fails, a different message
						// is returned.
						Conexao.anulaSQL();
						return "Erro ao inserir resultados recebidos ao banco de dados";
					} catch (SQLException e) {
						ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
						return "Erro ao anular os dados recebidos";
					}
				}
			} else {
				return "Erro ao realizar parse dos dados recebidos";
			}
		} else {
			return "Erro ao receber o bloco de resultados, caracter inicial ou final não localizado";
		}

		return "";

	}

	/**
	 * Neste momento o parser recebe um array de Strings, no formado:
	 * 
	 * Ex: [0] - 2018 NOV 21 09:02:56 [1] - ID:02-00000003 [2] - Col Yellow <?>
	 * [3] - Cla Clear <?> [4] - *LEU 2+  125Leu / uL [5] - NIT -    neg 
	 * [6] - URO -    0.2 mg / dL 
	 * [7] - PRO -    neg [8] - pH  7.0 
	 * [9] - BLD -    neg [10] - SG  1.020 
	 * [11] - KET -    neg 
	 * [12] - BIL -    neg 
	 * [13] - GLU -    neg
	 * [14] - <ETX><CR>
	 * 
	 * @param fields linhas dos dados recebidos
	 * @return vazio quando processado, ou null quando não há resposta ao equipamento
	 * @throws SQLException
	 */
	private String parseResults(ArrayList<String> fields) throws SQLException {

		// Header lines are consumed until the ID line, and the rest are read as result rows.
		// Returns null when nothing can be stored, otherwise "". Both statements are closed in
		// finally on every path.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();

		ExameMaterial exame;

		String exa_codigo = null;
		String mco_codigo = null;

		Map<String, Object> urina;
		
		try {
			
			// variaveis auxiliares para obter a data e o codigo de barras
			String DATA = "Data:";
			String DATA_INGLES = "Date:";
			String ID = "ID:";
			String ENFERMARIA = "Emfermaria:";
			String ENFERMARIA_INGLES = "Ward:";
			
			String NOME = "Nome:";
			String NOME_INGLES = "NAME:";
			
			int INDEX_COPIA = 5;
			int INDEX_REQUISICAO = 6;
						
			// variavél utilizada para pesquisar o codigo de requisição e data no array
			boolean pesquisar = true;
			
			String data = "";
			String id_no = "";
			String requisicao = "";
			String ward = "";
			String name = "";
			String requisicaoAux = "";

			// Each pass drops the head line, so afterwards fields holds only the lines after the
			// ID line. With no ID line the list ends empty. A NAME line is read only if it comes
			// before ID.
			while (pesquisar && fields.size() > 0) {

				// obtendo a data
				if (fields.get(0).indexOf(DATA) > -1 || fields.get(0).indexOf(DATA_INGLES) > -1) {
					data = fields.get(0).substring(5);
				}

				// obtendo o código de requisição (codigo de barras)
				else if (fields.get(0).indexOf(ID) > -1) {
					// " ID:  0-0001     (00000052)" gives id_no "0" and requisicao "0001
					// (00000052)". The first dash must be at index 6 or later, or substring
					// throws.
					id_no = fields.get(0).substring(6, fields.get(0).indexOf("-"));
					requisicao = fields.get(0).substring(fields.get(0).indexOf("-")+1);
					
			        if (!Funcoes.textoVazio(requisicao)) {
						// Text shorter than the tube length throws here, and the catch below drops
						// the message.
						requisicao = requisicao.substring(0, (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()));
			        }
					
					pesquisar = false;
					// With nothing after the dash, the next line is the requisition. The remove at
					// the loop end drops that line too.
					if (Funcoes.textoVazio(requisicao)) {
						fields.remove(0);
						
						//obtendo a requisição da proxima linha
						requisicao = fields.get(0).trim();
					}
				}
				
				// obtendo ward
				else if (fields.get(0).indexOf(ENFERMARIA) > -1 || fields.get(0).indexOf(ENFERMARIA_INGLES) > -1) {
					String tmp = fields.get(0);
					ward = tmp.substring(tmp.indexOf(":"));
				}				
			
				// obtendo nome
				else if (fields.get(0).indexOf(NOME) > -1 || fields.get(0).indexOf(NOME_INGLES) > -1) {
					name = fields.get(0).substring(5);
					
					// Read only while no ID line has been seen. " NAME:123" gives requisicaoAux
					// "123".
					if (Funcoes.textoVazio(requisicao)) {
						//obtendo o id da requisição através do nome
						requisicaoAux = fields.get(0).substring(6);
					}
				}
				
				fields.remove(0);
			}
			
			//configurando requisição obtida através do campo Name
			if (!Funcoes.textoVazio(requisicaoAux)) {
				requisicao = requisicaoAux;
			}
			// Branch, requisition and tube digits of 2, 6 and 2 give 10. "0100001234" then splits
			// into fil_codigo "01", req_codigo "000012" and rec_codigo "34".
			int tamTubo =  ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
			
			// validando se algum código de requisição foi localizado
			if (Funcoes.textoVazio(requisicao) || !Funcoes.isNumeric(requisicao) || requisicao.length() < tamTubo) {
				fireExcecaoEncontrada(
						String.format("Código da requisição não localizado nos dados recebidos. Requisição: %s", requisicao));
				return null;
			}
			
			// Configurando a requisição
			requisicao = StringUtil.preencheString(requisicao.trim(), 
          ParametrosGerais.getDigitosTuboFilial()	+ ParametrosGerais.getDigitosTuboRequisicao() + 
          ParametrosGerais.getDigitosTuboTubo(),'0', 1);
			
			// Configurando os dados da requisição

			fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
			rec_codigo = requisicao.substring(requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
			req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(),
					(requisicao).length() - ParametrosGerais.getDigitosTuboTubo());
			int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "URI");

			urina = new HashMap<>();
			// Stores the unpadded NAME-line value.
			urina.put("ID", requisicaoAux);
			
			// percorrendo demais linhas para obter os dados
			for (String s : fields) {

				if (Funcoes.textoVazio(s)) {
					continue;
				}


				// The code sits in the first 5 characters and the value starts at column 5. " NIT
				// -        neg" gives "NIT" and "-        neg". A non-blank line under 5
				// characters throws, and the whole message is dropped.
				String campo = s.substring(0, 5).trim();
				int ultimaColuna = s.length();
				int dif = 0;
				// Col and Cla rows are read one column further left. The match can be anywhere in
				// the line.
				if (s.indexOf("Col") > -1 || s.indexOf("Cla") > -1){ //não possuem asterisco
					campo = s.substring(0, 4).trim();
					dif = 1;
				}

				// obtendo resultado
				String resultado = s.substring(5 - dif, ultimaColuna).trim();
				// Copied before the '*' is removed, so an unmapped flagged code keeps its asterisk
				// in the key.
				String campoTraduzido = campo;
				
				// analisando o campo
				if (campo.contains("*")) {
					campo = campo.replace("*", "");
				}

				// BLD is matched case-sensitively, the rest ignore case. BLD and BLO both map to
				// SAN, and unmapped codes keep their own name.
				if (campo.equals("BLD")) {
					campoTraduzido = "SAN";
				} else if (campo.equalsIgnoreCase("BIL")) {
					campoTraduzido = "BIL";
				} else if (campo.equalsIgnoreCase("URO")) {
					campoTraduzido = "URO";
				} else if (campo.equalsIgnoreCase("KET")) {
					campoTraduzido = "CET";
				} else if (campo.equalsIgnoreCase("PRO")) {
					campoTraduzido = "PRO";
				} else if (campo.equalsIgnoreCase("NIT")) {
					campoTraduzido = "NIT";
				} else if (campo.equalsIgnoreCase("GLU")) {
					campoTraduzido = "GLI";
				} else if (campo.equalsIgnoreCase("pH")) {
					campoTraduzido = "p.H";
					// The decimal point becomes a comma: "7.0" gives "7,0" and "1.020" gives
					// "1,020".
					resultado = resultado.replaceAll("\\.", ",");
				} else if (campo.equalsIgnoreCase("SG")) {
					campoTraduzido = "DEN";
					resultado = resultado.replaceAll("\\.", ",");
				} else if (campo.equalsIgnoreCase("LEU")) {
					campoTraduzido = "LEU";
				} else if (campo.equalsIgnoreCase("VTC")) {
					campoTraduzido = "VTC"; // vitamina c
				} else if (campo.equalsIgnoreCase("COL")) {
					campoTraduzido = "COL"; // cor
				} else if (campo.equalsIgnoreCase("CLA")) {
					campoTraduzido = "ASP"; // aspecto
				} else if (campo.equalsIgnoreCase("UBG")) {
					campoTraduzido = "UBG";
				}else if (campo.equalsIgnoreCase("BLO")) {
					campoTraduzido = "SAN";
				}

				// A repeated code overwrites the earlier value.
				urina.put(campoTraduzido, resultado);
			}

			exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, "URI");
			if (exame == null) {
				fireExcecaoEncontrada(String
						.format("Nenhum exame localizado nos dados recebidos.  Requisição: %s ", requisicao));
				return null;
			} else {
				exa_codigo = exame.getNomeExame();
				mco_codigo = exame.getCodigoMaterial();
			}

			// obtendo código evtevex
			if (exr_codigoapoiado) {

				String[] codigoEvtevex = BDUtil.getCodigoEvtevex(fil_codigo, req_codigo, rec_codigo, int_codigo, exa_codigo,
						mco_codigo);
				// The codes are replaced only when all three returned values are non-empty.
				if (!Funcoes.textoVazio(codigoEvtevex[0]) && !Funcoes.textoVazio(codigoEvtevex[1])
						&& !Funcoes.textoVazio(codigoEvtevex[2])) {
					fil_codigo = codigoEvtevex[0];
					req_codigo = codigoEvtevex[1];
					rec_codigo = codigoEvtevex[2];
				}
			}


			// insere ou atualiza o resultado do exame no banco
			atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo,
					urina);

		} catch (Exception ex) {
			// Pending writes are rolled back and an error message is returned to parse.
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
			Conexao.anulaSQL();
			return "Erro ao realizar parse dos dados recebidos";
		} finally {
			Conexao.fecharStatement(st, st2);
		}

		return "";
	}

	@Override
	public void teste() {

		// NAME precedes ID because the header scan stops at the ID line.
		java.lang.StringBuilder bui = new java.lang.StringBuilder();
		bui.append(equipamento.arruma("[STX][LINE]"));
		bui.append(equipamento.arruma("[SP]2017[SP]NOV[SP]09[SP][SP][SP]09:02:56[LINE]"));
		bui.append(equipamento.arruma("[SP]NAME:123[LINE]"));
		bui.append(equipamento.arruma("[SP]ID:[SP][SP]0-0001[SP][SP][SP][SP][SP](00000052)[LINE]"));
		bui.append(equipamento.arruma("[SP]Col[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]Yellow[LINE]"));
		bui.append(equipamento.arruma("[SP]Cla[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]Clear[LINE]"));
		bui.append(equipamento.arruma("*LEU[SP][SP][SP][SP][SP][SP][SP][SP]2+[SP][SP]125Leu/uL[LINE]"));
		bui.append(equipamento.arruma("[SP]NIT[SP][SP][SP][SP][SP][SP][SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP][SP]neg[LINE]"));
		bui.append(equipamento.arruma("[SP]URO[SP][SP][SP][SP][SP][SP][SP][SP][SP]-[SP][SP][SP]0.2mg/dL[LINE]"));
		bui.append(equipamento.arruma("[SP]PRO[SP][SP][SP][SP][SP][SP][SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP][SP]neg[LINE]"));
		bui.append(equipamento.arruma("[SP]pH[SP][SP][SP][SP][SP][SP][SP][SP][SP]7.0[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]"));
		bui.append(equipamento.arruma("[SP]BLO[SP][SP][SP][SP][SP][SP][SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP][SP]neg[LINE]"));
		bui.append(equipamento.arruma("[SP]SG[SP][SP][SP][SP][SP][SP][SP][SP][SP]1.020[SP][SP][SP][SP][SP][SP][SP][SP][LINE]"));
		bui.append(equipamento.arruma("[SP]KET[SP][SP][SP][SP][SP][SP][SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP][SP]neg[LINE]"));
		bui.append(equipamento.arruma("[SP]BIL[SP][SP][SP][SP][SP][SP][SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP][SP]neg[CR]"));
		bui.append(equipamento.arruma("[LF]"));
		bui.append(equipamento.arruma("[SP]GLU[SP][SP][SP][SP][SP][SP][SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP][SP]neg[LINE]"));
		bui.append(equipamento.arruma("[ETX]"));
		parse(bui.toString());
	}
}
