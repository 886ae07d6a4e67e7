/*
 * Receives HL7 ORU^R01 result messages from the analyser through the port returned by getPortaCOM,
 * stores the mapped observations against the matching tube, and answers each message with an ACK.
 * dataChanged takes one framed message from the port buffer, checkMessage checks its MLLP start
 * and end bytes, and parse turns it into a Message passed to the inherited mensagemRecebida.
 * messageOruR01Recebida splits the tube id into filial, requisição and tubo codes, finds the exam,
 * collects values and flags, and writes them through atualizarDadosExame. Histogram values go
 * through convertImg, hexParaDecimal and salvaImagemBase64 to become a Base64 PNG chart. The
 * parametros and flags maps are filled in the constructor and only read afterwards.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uritbh70p;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class InterfaceListener extends InterfaceHl7Listener {

	/**
	 * Exam code passed to getIntCodigo and getReqExameLIS to find the interfaced exam for each
	 * tube, and quoted in the error messages.
	 */
	private static final String ALTERNATIVO = "HEMOG";
	/**
	 * Maps an OBX observation id to the exam field that stores its value; ids absent here are
	 * never stored. Only the three plain histogram ids are turned into images, while their
	 * ^LeftLine, ^RightLine and ^MiddleLine companions keep their numeric text.
	 */
	private Map<String, String> parametros;

	/**
	 * Observation ids whose mere presence adds a label to the flag list; neither id is in
	 * parametros, so their values are never stored.
	 */
	private Map<String, String> flags = new HashMap<>();

	public InterfaceListener() {
		super("Urit BH-70P");
		parametros = new HashMap<String, String>();

		parametros.put("WBC", "leucocitos");
		parametros.put("LYM%", "linfocitos_tipicos_percentual");
		parametros.put("MID%", "monocitos_percentual");
		parametros.put("GRAN%", "granulocitos_percentual");
		parametros.put("LYM#", "linfocitos_tipicos_contagem");
		parametros.put("MID#", "monocitos_contagem");
		parametros.put("GRAN#", "granulocitos_contagem");

		parametros.put("RBC", "hemacias");
		parametros.put("HGB", "hgb");
		parametros.put("HCT", "hct");
		parametros.put("VCM", "vcm");
		parametros.put("HCM", "hcm");
		parametros.put("CHCM", "chcm");
		parametros.put("RDW_CV", "rdw_cv");
		parametros.put("RDW_SD", "rdw_sd");
		parametros.put("PLT", "plaquetas");
		parametros.put("VPM", "vpm");
		parametros.put("PCT", "pct");
		parametros.put("P_LCR", "plaquetas_lcr");
		parametros.put("P_LCC", "plaquetas_lcc");

		parametros.put("WBCHistogram^LeftLine", "urit_bh70p_wbc_histogram_left_line");
		parametros.put("WBCHistogram^RightLine", "urit_bh70p_wbc_histogram_right_line");
		parametros.put("WBCHistogram^MiddleLine", "urit_bh70p_wbc_histogram_middle_line");
		parametros.put("WBCHistogram", "urit_bh70p_wbc_histogram");

		parametros.put("RBCHistogram^LeftLine", "urit_bh70p_rbc_histogram_left_line");
		parametros.put("RBCHistogram^RightLine", "urit_bh70p_rbc_histogram_right_line");
		parametros.put("RBCHistogram", "urit_bh70p_rbc_histogram");

		parametros.put("PLTHistogram^LeftLine", "urit_bh70p_plt_histogram_left_line");
		parametros.put("PLTHistogram^RightLine", "urit_bh70p_plt_histogram_right_line");
		parametros.put("PLTHistogram", "urit_bh70p_plt_histogram");

		flags.put("PDW_SD", "PDW SD");
		flags.put("PDW_CV", "PDW CV");

	}

	/**
	 * Returns the same map the constructor filled, not a copy, so a change made by a caller
	 * affects every later message.
	 */
	public Map<String, String> getParametros() {
		return parametros;
	}

	@Override
	protected void messageOruR01Recebida(MessageOruR01 oruR01) {
		// The ACK starts out as accepted and is switched to rejected only in the catch block, so
		// lookup failures that are merely reported still get an accepted ACK.
		MessageAckR01 ackR01 = new MessageAckR01();
		// Echoes the application ack type of the incoming MSH in the reply.
		ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
		ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		ackR01.getMsa().setTextMessage("Mensagem aceita");
		ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
		try {
			// Total length a valid tube id must have, the sum of the three configured code widths.
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
			String tuboId = oruR01.getObr().getFilterOrderNumber();

			// With widths 2, 8 and 2, the id 123456789012 passes and splits into filial 12,
			// requisição 34567890 and tubo 12; a null id, a wrong length or a non-digit skips to
			// the error branch.
			if (!Funcoes.objectIsNull(tuboId) && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId)) {

				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				// reqCodigo first holds everything after the filial digits; the tubo code is cut
				// from its tail before it is truncated to its own width.
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

				// VERIFICANDO A ETIQUETA SIMULADA
				DescritorCodigoEtiqueta et = DescritorCodigoEtiqueta.getDescritor(tuboId);

				// When a descriptor exists for the id, its values replace the positional split,
				// zero-padded to the same widths.
				if (!Funcoes.objectIsNull(et)) {
					filCodigo = Funcoes.preencheZero(et.getFilial(), ParametrosGerais.getDigitosTuboFilial());
					reqCodigo = Funcoes.preencheZero(et.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
					recCodigo = Funcoes.preencheZero(et.getTubo(), ParametrosGerais.getDigitosTuboTubo());
				}

				String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, ALTERNATIVO);

				// No interfaced exam for this tube: the error is reported and the ACK goes out
				// still marked accepted.
				if (intCodigo == null) {
					fireExcecaoEncontrada("Interfaceamento do exame " + ALTERNATIVO + " não encontrado para requisição "
							+ filCodigo + " " + reqCodigo + " " + recCodigo);
					enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
					return;
				}

				ExameMaterial exame = null;

				if (!Funcoes.objectIsNull(intCodigo)) {
					Map<String, Object> dados = new HashMap<String, Object>();
					List<String> flag = new ArrayList<>();
					exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, ALTERNATIVO);

					if (!Funcoes.objectIsNull(exame)) {
						for (MessageSegmentObx obx : oruR01.getObxList()) {

							// The abnormal flag of every OBX is collected, whether or not its id
							// is mapped, and repeated flags are kept.
							if (!Funcoes.objectIsNull(obx.getAbnormalFlag())) {
								flag.add(obx.getAbnormalFlag().toString());
							}

							String campo = getParametros().get(obx.getObservationId());

							if (flags.containsKey(obx.getObservationId())) {
								flag.add(flags.get(obx.getObservationId()));
							}

							if (!Funcoes.objectIsNull(campo)) {
								// Numeric values switch to a decimal comma, so 4.4 is stored as
								// 4,4.
								String resultado = obx.getObservationValue().replace('.', ',');
								// For the three histogram fields the comma version is discarded
								// and the raw OBX value is converted into an image instead.
								if (campo.equalsIgnoreCase("urit_bh70p_wbc_histogram")
										|| campo.equalsIgnoreCase("urit_bh70p_rbc_histogram")
										|| campo.equalsIgnoreCase("urit_bh70p_plt_histogram")) {
									try {
										resultado = convertImg(reqCodigo, obx.getObservationValue());
									}catch (Exception e) {
										fireExcecaoEncontrada(String.format("Imagem corrompida para a requisição %s %s %s Campo %s ",filCodigo, reqCodigo, recCodigo, campo));
										resultado = null;
									}
								}
								// If an observation id repeats, the later OBX overwrites the
								// earlier value.
								dados.put(campo, resultado);
							}
						}

						// When no OBX id is mapped, nothing is written and the table is not
						// refreshed, yet the ACK is still accepted.
						if (!dados.isEmpty()) {
							Statement st = Conexao.getStatement();
							Statement st2 = Conexao.getStatement();
							atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(),
									exame.getCodigoMaterial(), intCodigo, dados, flag);
							// Reached only after atualizarDadosExame returns; if it throws, the
							// catch block calls anulaSQL instead.
							Conexao.arquivaSQL();
							Conexao.fecharStatement(st, st2);
							// Chamada para atualizar a tabela
							fireAtualizarTabela();
						}

					} else {
						fireExcecaoEncontrada("Código LIS do exame não encontrado para requisição " + filCodigo + " "
								+ reqCodigo + " " + recCodigo);
					}
				}
			} else {
				// Covers a null id, an id of the wrong length and a non-numeric id; the message is
				// still acknowledged as accepted.
				fireExcecaoEncontrada(String.format("Requisição fora do padrão do evtevex (%s) ou não interfaceada",
						tuboId));
			}
		} catch (Exception e) {
			try {
				// A failure inside anulaSQL is swallowed so that the rejection ACK is still built
				// and sent below.
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}

			ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
			ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
			ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);

			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());

		}

		// Sent on every path but the early return, which sends it itself, echoing the incoming
		// message control id.
		enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
	}

	/**
	 * Removes the histogram header text wherever it occurs, leaving only the hex payload;
	 * reqCodigo is used only in the temporary file name.
	 */
	protected String convertImg(String reqCodigo, String resultado) {
		resultado = resultado.replace("3^Histogram^32Byte^HEX^", "");
		List<Integer> decimalValues = hexParaDecimal(resultado);
		return InterfaceListener.salvaImagemBase64(decimalValues, reqCodigo);
	}

	/**
	 * Draws the values as the heights of consecutive histogram bins, renders it as a 250x200 PNG and returns it as
	 * Base64. Returns null if writing or reading the PNG fails.
	 */
	public static String salvaImagemBase64(List<Integer> decimalValues, String requisicao) {
		// Converter a lista de inteiros em um array de doubles (necessário para o
		// JFreeChart)
		double[] data = new double[decimalValues.size()];
		for (int i = 0; i < decimalValues.size(); i++) {
			data[i] = decimalValues.get(i);
		}

		// Criar o dataset para o histograma
		XYSeries series = new XYSeries("Hexadecimal Values");
		// Cada byte decodificado é a altura de um canal, na sua posição nos dados
		for (int i = 0; i < data.length; i++) {
			series.add(i, data[i]);
		}
		XYSeriesCollection dataset = new XYSeriesCollection(series);

		// Criar o gráfico de histograma
		JFreeChart histogram = ChartFactory.createXYLineChart("", "Valor Decimal", // Eixo X
				"Frequência", // Eixo Y
				dataset, PlotOrientation.VERTICAL, false, true, false);

		// The chart is written to a temporary PNG file, read back and encoded; the file name
		// includes the requisição code.
		try {
			// Criar um arquivo temporário para salvar a imagem
			File tempFile = File.createTempFile("urit_bh70_p" + requisicao, ".png");

			// Salvar o gráfico como imagem PNG
			BufferedImage bufferedImage = histogram.createBufferedImage(250, 200); // Tamanho ajustado para visualização
			ImageIO.write(bufferedImage, "PNG", tempFile);

			// Converter a imagem para base64
			String base64Image = convertImageToBase64(tempFile);

			// Apagar o arquivo temporário após conversão
			tempFile.delete();

			return base64Image; // Retornar a representação base64 da imagem

		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * Reads the PNG back into an image and re-encodes it as PNG in memory before Base64 encoding,
	 * returning null on an IOException.
	 */
	private static String convertImageToBase64(File imageFile) {
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			BufferedImage img = ImageIO.read(imageFile);
			ImageIO.write(img, "PNG", baos);
			baos.flush();
			byte[] imageBytes = baos.toByteArray();
			return Base64.getEncoder().encodeToString(imageBytes);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads two hex characters per byte, so 0A14 becomes [10, 20] and an empty string gives an
	 * empty list; an odd length fails in substring and a non-hex pair in parseInt.
	 */
	public static List<Integer> hexParaDecimal(String hexData) {
		// Lista para armazenar os valores decimais
		List<Integer> decimalValues = new ArrayList<>();

		// Processar os dados em pares de 2 caracteres hexadecimais
		for (int i = 0; i < hexData.length(); i += 2) {
			String hexByte = hexData.substring(i, i + 2);
			int decimalValue = Integer.parseInt(hexByte, 16); // Converte de hexadecimal para decimal
			decimalValues.add(decimalValue); // Adiciona o resultado à lista
		}

		return decimalValues; // Retorna a lista de inteiros
	}

	/** Recebe 1 mensagem */
	@Override
	public synchronized void dataChanged() {

		// Asks the port buffer for input ending in LINE followed by character 28 (0x1C, the MLLP
		// end-block byte).
		String message = getPortaCOM().removeInputString(LINE + String.valueOf((char) 28));

		// The emptiness test runs first because checkMessage reads the first character and would
		// fail on an empty string.
		if (!Funcoes.textoVazio(message) && checkMessage(message)) {
			parse(message);

			// Each call handles one message, so the method calls itself while input remains, which
			// handles several messages that arrived together; the synchronized lock is reentrant,
			// so the recursive call does not block.
			if (getPortaCOM().getInputString().length() > 0) {
				dataChanged();
			}

		}

	}

	/**
	 * MLLP framing check: the text must start with 0x0B and end with 0x1C. The caller must pass a
	 * non-empty string.
	 */
	public boolean checkMessage(String text) {
		return text.charAt(0) == 0x0B && text.charAt(text.length() - 1) == 0x1C;
	}

	@Override
	public String parse(String text) {

		Message message;

		// Returns null on success and an error text when the parser rejects the message.
		try {
			message = messageParser.textToMessageUritBh70p(text);
			/** metodo para tratar a mensagem */
			mensagemRecebida(message);
		} catch (ParseException e) {
			e.printStackTrace();
			return "Erro ao efetuar o parse da mensagem";
		}

		return null;
	}

	@Override
	public void teste() {
		// Cancelling the dialog returns null, which the concatenation below writes into OBR as the
		// text null, and the tube id check then rejects it.
		String requisicao = JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "010051553801");

		StringBuilder tmp = new StringBuilder();
		tmp.append("[SB]MSH|^~\\&|2|3|LIS|PC|20241104140000||ORU^R01|4|P|2.3.1||||||UNICODE[LINE]");
		tmp.append("PID|7||10||||0|[LINE]");
		// The tube id is placed in the OBR field that getFilterOrderNumber reads.
		tmp.append("OBR|5||" + requisicao + "|2^3|||20241104135900||||||||3|||||[LINE]");
		tmp.append("OBX|1|NM|WBC||4.4|x10^9/L|3.5-10.0||||F|||||administrator|[LINE]");
		tmp.append("OBX|1|NM|LYM%||38.6|%|20.0-40.0||||F|||||administrator|[LINE]");
		tmp.append("OBX|1|NM|MID%||12.6|%|1.0-15.0||||F|||||administrator|[LINE]");
		tmp.append("OBX|1|NM|GRAN%||48.8|%|50.0-70.0|L|||F|||||administrator|[LINE]");
		tmp.append("OBX|1|NM|LYM#||1.6|x10^9/L|0.6-4.1||||F|||||administrator|[LINE]");
		tmp.append("OBX|1|NM|MID#||0.5|x10^9/L|0.1-1.8||||F|||||administrator|[LINE]");
		tmp.append("OBX|1|NM|GRAN#||2.3|x10^9/L|2.0-7.8||||F|||||administrator|[LINE]");
		tmp.append("OBX|1|NM|RBC||4.28|x10^12/L|3.50-6.00||||F|||||administrator|[LINE]");
		tmp.append("OBX|1|NM|HGB||12.5|g/dL|11.0-17.5||||F|||||administrator|[LINE]");
		tmp.append("OBX|1|NM|HCT||41.3|%|35.0-54.0||||F|||||administrator|[LINE]");
		tmp.append("OBX|1|NM|VCM||96.7|fL|80.0-100.0||||F|||||administrator|[LINE]");
		tmp.append("OBX|1|NM|HCM||29.2|Pg|26.0-34.0||||F|||||administrator|[LINE]");
		tmp.append("OBX|1|NM|CHCM||30.2|g/dL|31.5-36.0|L|||F|||||administrator|[LINE]");
		tmp.append("OBX|1|NM|RDW_CV||11.4|%|11.0-16.0||||F|||||administrator|[LINE]");
		tmp.append("OBX|1|NM|RDW_SD||64.3|fL|35.0-56.0|H|||F|||||administrator|[LINE]");
		tmp.append("OBX|1|NM|PLT||93|x10^9/L|100-350|L|||F|||||administrator|[LINE]");
		tmp.append("OBX|1|NM|VPM||9.2|fL|6.5-12.0||||F|||||administrator|[LINE]");
		// These two rows have no parametros entry and exercise the flags map.
		tmp.append("OBX|1|NM|PDW_SD||13.9|fL|9.0-17.0||||F|||||administrator|[LINE]");
		tmp.append("OBX|1|NM|PDW_CV||15.4|%|15.0-18.0||||F|||||administrator|[LINE]");
		tmp.append("OBX|1|NM|PCT||0.08|%|0.10-0.28|L|||F|||||administrator|[LINE]");
		tmp.append("OBX|1|NM|P_LCR||28.6|%|11.0-45.0||||F|||||administrator|[LINE]");
		tmp.append("OBX|1|NM|P_LCC||26|x10^9/L|11-135||||F|||||administrator|[LINE]");
		tmp.append("OBX|2|NM|WBCHistogram^LeftLine||19||||||F|||||administrator|[LINE]");
		tmp.append("OBX|2|NM|WBCHistogram^RightLine||54||||||F|||||administrator|[LINE]");
		tmp.append("OBX|2|NM|WBCHistogram^MiddleLine||85||||||F|||||administrator|[LINE]");
		// Histogram rows carry the header prefix that convertImg strips before decoding.
		tmp.append("OBX|2|ED|WBCHistogram||3^Histogram^32Byte^HEX^00000000000000000000000000000000000001040A1422344A647F9AB3C6D4DCDAD3C6B6A3917F6F62564C453F3B3734302E2B2A2827252525252524242425252525272727272725252424232324242425252727272828282829292A2A2B2C2C2E2F30313234353636363637373736373738393B3C3D3E3F3F4142424243434343424242424241413F3F3E3C39373532312F2E2C2C2B2A29282725242322211F1E1D1C1B1A18161514121211100F0F0E0E0D0D0B0B0A0A09090808070707050504040303020201010101010101010101010101010101010100000000000000000000000000000000000000000000000000000000000000000000000000000000||||||F|||||administrator|[LINE]");
		tmp.append("OBX|2|NM|RBCHistogram^LeftLine||43||||||F|||||administrator|[LINE]");
		tmp.append("OBX|2|NM|RBCHistogram^RightLine||250||||||F|||||administrator|[LINE]");
		tmp.append("OBX|2|ED|RBCHistogram||3^Histogram^32Byte^HEX^000000000000000000000000000000000000000000000000000000000000000000000000000000000000000101010102020202020202030304050607090B0D1013161B20262D353D46505A636C76818B96A2ADB7C0C8CFD4D8DADAD9D7D5D2CECAC5BEB7AFA79F97908A837E77716A645F5A56524F4C4A48464544434241414140404040404040403F3F3F3F3F4040404041403F3E3E3C3B393837353432302E2C2A28252321201F1E1D1C1B1A19171615141311100F0E0D0C0B0B0A0A09090808080706060505050505050505040404040404030303030303030303030303030303020202020202020202020202020202020202020202020201010000000000||||||F|||||administrator|[LINE]");
		tmp.append("OBX|2|NM|PLTHistogram^LeftLine||4||||||F|||||administrator|[LINE]");
		tmp.append("OBX|2|NM|PLTHistogram^RightLine||120||||||F|||||administrator|[LINE]");
		tmp.append("OBX|2|ED|PLTHistogram||3^Histogram^32Byte^HEX^00000000101E2F455968788892A0B0BEC8D0D4D4D1CFCECBC4BBB3A9A099948E87817C736C665E544C433C3837383835302D272422201C18140F0D0D0D0F101212100D0C0C0C0D0F100F0E0D0C0B0B0B0B0B0B0B0B0B0A090706050505050505050505050506070A0C0E0F100F0D0B0907070A0C0F1316181D1F2125282A3036||||||F|||||administrator|[LINE]");

		tmp.append("[EB]");

		// Goes straight to parse, bypassing the port buffer and checkMessage.
		parse(TestesInterface.arruma(tmp.toString()));
	}

}
