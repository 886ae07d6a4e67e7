package evtevex.laboratorio.interfaceamento.interfaces.vitros250;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.util.List;

import javax.swing.JFrame;

/**
 * Tab for exams not yet sent to the Vitros 250. A single curve exam is sent tube by tube (the
 * listener holds back the status updates until the last child); anything else goes to the default
 * sender.
 */
public class AbaNaoEnviados extends AbaDefaultNaoEnviados {

	/**
	 * Pausa entre o envio de dois tubos da curva (ms).
	 */
	private static final int TEMPO_ENVIO_CURVA = 2000;

	public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}

	@Override
	public void transmiteExames(int row, String exames) {

		if (row >= 0 && tabelaExames.getRowCount() > 0) {
			String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("C\u00f3digo"));
			String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
			String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice("C\u00f3d. Mat."));
			String pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice("S"));
			String pac_idade = (String) tabelaExames.getValueAt(row, getColIndice("Ide"));
			String pac_nome = (String) tabelaExames.getValueAt(row, getColIndice("Paciente"));
			String pac_exames;
			if (Funcoes.textoVazio(exames)) {
				pac_exames = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
			} else {
				pac_exames = exames;
			}
			String hora = TempoUtil.getCurrentTime();
			String data = TempoUtil.getCurrentDateBr();
			String rackpos = (String) tabelaExames.getValueAt(row, getColIndice("Rack"));
			String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
			req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
			boolean autoEnvioLigado = false;

			try {
				// Only a single exam code is checked for curve.
				if (pac_exames.trim().indexOf(" ") <= 0
						&& BDUtil.isExameCurva(fil_codigo, int_codigo, pac_exames.trim(), mco_codigo)) {
					ConfiguracaoSerial c = equipamento.getSelectedTab().getConfiguracaoPorta(fil_codigo, int_codigo);
					InterfaceListener lis = (InterfaceListener) c.getInterfacementoListener();

					// Automatic sending is paused while the curve tubes go out.
					autoEnvioLigado = equipamento.getStatusAutoEnvio().isRunning();
					if (autoEnvioLigado) {
						equipamento.getStatusAutoEnvio().stop();
					}
					List<String> tubos = BDUtil.getExameDesmembradoTubos(fil_codigo, req_codigo, rec_codigo, pac_exames.trim(), mco_codigo, int_codigo);
					for (String rec_kodigo : tubos) {
						ExameMaterial exameFilho[] = BDUtil.getExameDesmembradosTubo(fil_codigo, req_codigo, rec_kodigo, int_codigo, mco_codigo);
						// With no split children for this tube, the tube's own exams are listed.
						if (exameFilho == null || exameFilho.length == 0) {
							exameFilho = BDUtil.getExameMaterialRecipiente(fil_codigo, req_codigo, rec_kodigo, int_codigo);
						}
						for (int i = 0; i < exameFilho.length; i++) {
							lis.addExameFilho(exameFilho[i].getNomeExame());
						}
						lis.setCurva(true);
						lis.setTuboPai(rec_codigo);
						String resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackpos, null, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_kodigo, pac_exames, "N");
						if (resposta != null) {
							equipamento.novaMensagem(resposta, 0, resposta.startsWith("Erro") ? 5000 : 10000);
							if (resposta.indexOf("Erro") >= 0 && equipamento.configuracao.getPularLinhaErroAutoenvio()) {
								String req = fil_codigo + req_codigo;
								req = req + Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
								equipamento.addLinhaErro(req, pac_exames);
							}
							// Nothing went out, so no end of transmission will clear the flag.
							if (resposta.startsWith("Erro")) {
								lis.setCurva(false);
							}
						}
						// The listener clears the curve flag when the transmission ends.
						while (lis.isCurva()) {
							Thread.sleep(1000);
						}
						Thread.sleep(TEMPO_ENVIO_CURVA);
					}
					if (autoEnvioLigado) {
						equipamento.getStatusAutoEnvio().start();
					}
				} else {
					super.transmiteExames(row, pac_exames);
				}
			} catch (Exception ex) {
				if (autoEnvioLigado && !equipamento.getStatusAutoEnvio().isRunning()) {
					equipamento.getStatusAutoEnvio().start();
				}
				ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace(), "AbaNaoEnviados (vitros250)");
			}
		}
	}

}
