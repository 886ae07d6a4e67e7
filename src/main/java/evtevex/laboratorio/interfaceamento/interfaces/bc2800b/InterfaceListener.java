/*
 * Turns one framed result message from the instrument into stored exam results for the matching
 * tube. parse strips the framing characters and cuts the fixed-width fields out with the inner
 * SampleData class. It then maps the 8-character sample id to a tube code through
 * getRequisicaoRack and splits that code into filCodigo, reqCodigo and recCodigo using the digit
 * counts in ParametrosGerais. The values go into one map keyed by result field name, which is
 * written to each exam found for the HEMOG interface code. teste pushes a fixed sample frame
 * through the same path.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc2800b;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.bc2800.InterfaceListener {

	/**
	 * Returns null when the message is ignored, stored, or its sample is not found; that last case
	 * is reported only through fireExcecaoEncontrada. It returns a text for the user when no
	 * interface code exists or anything throws, and ultimoParseOk is false only in the throwing
	 * case. Because the method is synchronized, calls on the same listener run one at a time.
	 */
	@Override
	public synchronized String parse(String message) {
		// Both statements are opened before the try so the finally block closes them on every
		// exit, including the early returns.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			// Remove caracter de inicio
			if (message.startsWith(String.valueOf((char) 2))) {
				message = message.substring(1);
			}
			// Remove caracter de final
			if (message.endsWith(String.valueOf((char) 3))) {
				message = message.substring(0, message.length() - 1);
			}
			// Remove caracter de final
			if (message.endsWith(String.valueOf((char) 4))) {
				message = message.substring(0, message.length() - 1);
			}
			// Anything not starting with "A" is treated as a frame with no results and counted as
			// handled.
			if ((message == null) 
					|| (! message.startsWith("A"))) {
				ultimoParseOk = true;
				return null;
			}
			
			// A message shorter than 88 characters makes substring throw
			// StringIndexOutOfBoundsException, which lands in the catch below.
			SampleData sampleData = new SampleData(message);
			// Full tube code length; for example, 2 + 8 + 2 gives 12.
			int digitosCodigoTubo = 
				ParametrosGerais.getDigitosTuboFilial() + 
				ParametrosGerais.getDigitosTuboRequisicao() +
				ParametrosGerais.getDigitosTuboTubo();

			String rack = sampleData.getId();
			String requisicao = getRequisicaoRack(rack);
			// já vem como o código todo do exame para enviar
			if ((requisicao == null) 
					|| (requisicao.length() != digitosCodigoTubo) 
					|| (! Funcoes.isNumeric(requisicao))) {
				// An unknown rack is only reported; parse still ends as a success and returns
				// null.
				fireExcecaoEncontrada(String.format("Amostra não localizada %s ", rack));
			} else {
				// With 2, 8 and 2 digits, "011234567803" gives filCodigo "01", reqCodigo
				// "12345678" and recCodigo "03". reqCodigo first takes everything after the
				// filCodigo digits so that recCodigo can be cut from its tail.
				String filCodigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String reqCodigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
				String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, "HEMOG");
				// No interface code for HEMOG on this tube, so nothing is written, yet
				// ultimoParseOk is still set true.
				if (intCodigo == null) {
					ultimoParseOk = true;
					return "Não foi possível encontrar a interface. Verifique configuração do exame.";
				}
				
				// Keys are the result field names passed to atualizarDadosExame, and the same map
				// is reused for every exam below. WBC only has its decimal point swapped for a
				// comma, while every other value goes through formataValor.
				Map<String, Object> dados = new HashMap<String, Object>();
				dados.put("leucocitos", sampleData.getWbc().replace('.', ','));
				dados.put("linfocitos_tipicos_contagem", formataValor(sampleData.getLymphNum()));
				dados.put("celulas_media_contagem", formataValor(sampleData.getMidNum()));
				dados.put("segmentados_contagem", formataValor(sampleData.getGranNum()));
				dados.put("linfocitos_tipicos_percentual", formataValor(sampleData.getLymphPer()));
				dados.put("celulas_media_percentual", formataValor(sampleData.getMidPer()));
				dados.put("segmentados_percentual", formataValor(sampleData.getGranPer()));
				dados.put("hemacias", formataValor(sampleData.getRbc()));
				dados.put("hgb", formataValor(sampleData.getHgb()));
				dados.put("chcm", formataValor(sampleData.getMchc()));
				dados.put("vcm", formataValor(sampleData.getMcv()));
				dados.put("hcm", formataValor(sampleData.getMch()));
				dados.put("rdw_cv", formataValor(sampleData.getRdwCvPer()));
				dados.put("hct", formataValor(sampleData.getHctPer()));
				dados.put("plaquetas", formataValor(sampleData.getPlt()));
				dados.put("vpm", formataValor(sampleData.getMpv()));
				dados.put("pdw", formataValor(sampleData.getPdw()));
				dados.put("pct", formataValor(sampleData.getPctPer()));
				dados.put("rdw_sd", formataValor(sampleData.getRdwSd()));
				
				List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
				for (BDExame exame : exames) {
					atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getExame(), exame.getMaterial(), intCodigo, dados);
				}
				// Reached only after every exam has been updated, so a failure in any of them goes
				// to anulaSQL in the catch instead.
				Conexao.arquivaSQL();
				fireAtualizarTabela();
			}			
		} catch (Exception ex) {
			try {
				// A failure inside anulaSQL is swallowed so that the original exception is still
				// shown and the error text returned.
				Conexao.anulaSQL();
			} catch (SQLException e) { }
			ultimoParseOk = false;
			
			// Mostra a mensagem para ser conferida
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			return "Erro ao receber dados do equipamento";
		} finally {
			Conexao.fecharStatement(st, st2);
		}
		ultimoParseOk = true;
		return null;
	}
	
	/**
	 * Slices one frame into its measured values at fixed offsets, keeping each value as text with
	 * a decimal point inserted at the position that field uses.
	 */
	private class SampleData {
		/**
		 * Eight-character sample id, which parse uses as the rack code for the tube lookup.
		 */
		private String id;
		private String wbc;
		private String lymphNum;
		private String midNum;
		private String granNum;
		private String lymphPer;
		private String midPer;
		private String granPer;
		private String rbc;
		private String hgb;
		private String mchc;		
		private String mcv;		
		private String mch;		
		private String rdwCvPer;		
		private String hctPer;		
		private String plt;		
		private String mpv;		
		private String pdw;		
		private String pctPer;		
		private String rdwSd; 

		public SampleData(String data) throws ParseException {
			// Offsets below count from after the leading "A". Characters 8 to 20 are not read, and
			// the last field needs at least 87 characters here.
			data = data.substring(1);
			id = data.substring(0, 8);
			// Most fields are integer digits plus one decimal digit: WBC "0072" becomes "007.2",
			// and a two-digit percent such as "452" becomes "45.2".
			wbc = data.substring(21, 24) + "." + data.substring(24, 25);
			lymphNum = data.substring(25, 28) + "." + data.substring(28, 29);
			midNum = data.substring(29, 32) + "." + data.substring(32, 33);
			granNum = data.substring(33, 36) + "." + data.substring(36, 37);
			lymphPer = data.substring(37, 39) + "." + data.substring(39, 40);
			midPer = data.substring(40, 42) + "." + data.substring(42, 43);
			granPer = data.substring(43, 45) + "." + data.substring(45, 46);
			// RBC has one integer digit and two decimal digits, so "452" gives "4.52".
			rbc = data.substring(46, 47) + "." + data.substring(47, 49);
			hgb = data.substring(49, 51) + "." + data.substring(51, 52);
			mchc = data.substring(52, 55) + "." + data.substring(55, 56);
			mcv = data.substring(56, 59) + "." + data.substring(59, 60);
			mch = data.substring(60, 63) + "." + data.substring(63, 64);
			rdwCvPer = data.substring(64, 66) + "." + data.substring(66, 67);
			hctPer = data.substring(67, 69) + "." + data.substring(69, 70);
			// PLT is kept as its four digits with no decimal point.
			plt = data.substring(70, 74);
			mpv = data.substring(74, 76) + "." + data.substring(76, 77);
			pdw = data.substring(77, 79) + "." + data.substring(79, 80);
			// PCT has only a three-digit fraction, so "215" gives "0.215".
			pctPer = "0." + data.substring(80, 83);
			rdwSd = data.substring(83, 86) + "." + data.substring(86, 87);
		}

		public String getId() {
			return id;
		}

		public String getWbc() {
			return wbc;
		}

		public String getLymphNum() {
			return lymphNum;
		}

		public String getMidNum() {
			return midNum;
		}

		public String getGranNum() {
			return granNum;
		}

		public String getLymphPer() {
			return lymphPer;
		}

		public String getMidPer() {
			return midPer;
		}

		public String getGranPer() {
			return granPer;
		}

		public String getRbc() {
			return rbc;
		}

		public String getHgb() {
			return hgb;
		}

		public String getMchc() {
			return mchc;
		}

		public String getMcv() {
			return mcv;
		}

		public String getMch() {
			return mch;
		}

		public String getRdwCvPer() {
			return rdwCvPer;
		}

		public String getHctPer() {
			return hctPer;
		}

		public String getPlt() {
			return plt;
		}

		public String getMpv() {
			return mpv;
		}

		public String getPdw() {
			return pdw;
		}

		public String getPctPer() {
			return pctPer;
		}

		public String getRdwSd() {
			return rdwSd;
		} 
	}
	
	/**
	 * Builds a fixed sample frame and runs it through equipamento.arruma and then parse,
	 * exercising the whole storage path. SampleData reads no further than the 88th character of
	 * whatever reaches parse.
	 */
	@Override
	public void teste() {
		StringBuilder b = new StringBuilder("");
		b.append("A0203109700709202111420053002800050020526088386481145030010060301130483038110415339604850000000000000000000001006308925501");
		b.append("7189024214000000000000000000000000000000000000000000000000100200400601001301501701701601501401201101001001101401802503605107109");
		b.append("4121149178204226243252255251242229213195176156137119102088076066058052048044040038035033032032032032033033034034034034033032032");
		b.append("0310300290290280270260250240230220210200190180170160150150150150150150150150150150150150150160160170180190200200210210220230240");
		b.append("2502602702803003103203303403503603703703803803803903903903904004004104204304404404504604604604704704704704704604604604604504504");
		b.append("4044043043042041041040039039038036035033032030028026024022021020019018017016016015015014014013013012011011011010010009009008008");
		b.append("0070070060060050050050040040040040030030030030030020020020020020020010010010010010010010010010010010010010010010010000000000000");
		b.append("0000000000000000000000000000000000000000000000000000000000000000000000000000000000100300400500600600700800800700600600600600600");
		b.append("6005005005005005005004004004004003003003003003003003004004005005006007009011013017021026033040047056067077090102116130145160176");
		b.append("1922042182282382462492512512552532502432362312212121951841731641531421341251201121040990940890850810760730690660620610570550540");
		b.append("5205004904704404204003803603503403203002902802502302001901801601501401301301201201000900900900800800700700700700600600500500500");
		b.append("5004004004004004004003003004004004004004004004004004004003003003003003003003003003003003003003002002002002002002002002002002002");
		b.append("0020020020010020020020010010010010010010010010010010010010010010010010010010010010010010010010010010000000000000000010000000000");
		b.append("0000000000000000000000000100100100100100000000000000000000000000000000000000000000000000000000000000000000000100300500801402102");
		b.append("9038045053064075086098109120129139149159170182193204211218228238241245248252253255254253252252249247248249247245242239237236235");
		b.append("2352302252222192142102062032001981931881851821761701671641591541511481461441391351331321291271261251201161131111081061041031000");
		b.append("9809709709409208908708708708408207907607407307307307107007207407106906907006906906606406206106006005805705705705605605605705605");
		b.append("6053050051052049047045043044045046047045043043044044044042040038037036035035036035034034035036038037036034033033033032032031031");
		b.append("0310320310310310310290280280290280280270270270280290300300310300290280270260260260260250250250260270280270270260260250240240240");
		b.append("23022022022022022022022022022022022022022022[EOT][ETX]");
		parse(equipamento.arruma(b.toString()));
	}
}
