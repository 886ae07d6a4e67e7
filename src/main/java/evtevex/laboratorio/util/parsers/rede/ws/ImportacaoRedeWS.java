/*
 * Swing screen for importing RedeWS exam data for one external lab from a CSV file.
 * importarArquivo lets the user pick a file and passes it to
 * ParserImportacaoRedeWS.importarDadosRedeWS together with the lab code, the progress bar and the
 * shared message buffer. It then lists the updated exams as a text table in the information area.
 * The window, buttons, progress bar and codigoLabExterno come from AbstractImportadorLabExterno.
 */
package evtevex.laboratorio.util.parsers.rede.ws;

import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

public class ImportacaoRedeWS extends AbstractImportadorLabExterno {

	private static final String titulo = "Importação de Exames";
	private static final String descricao = "Importação de exames do Lab. RedeWS";
	private static final String tituloThread = "Thread de Importação de Campos de Resultados";
	
	public ImportacaoRedeWS(int codigoLabExterno) {
		// The static titulo is passed as both the first and second superclass arguments, with the
		// protocol fixed to RedeWS.
		super(titulo, titulo, codigoLabExterno, Protocolo.RedeWS);
		getButtonImportar().setText("Importar Exames");
	}

	public ImportacaoRedeWS(String titulo, String descricao, int codigoLabExterno, Protocolo protocolo) {
		// The first superclass argument is always the static titulo, and the titulo parameter goes
		// second.
		super(ImportacaoRedeWS.titulo, titulo, codigoLabExterno, protocolo);
		getButtonImportar().setText("Importar Exames");
	}

	/**
	 * Importa Arquivo: *.csv.
	 * 
	 */
	@Override
	protected boolean importarArquivo() {
		try {
			// Reconhecedor de filtros
			JFileChooser chooser = ComponenteFactory.novoJFileChooser();
			// Removing the accept-all filter leaves the CSV filter as the only choice in the
			// dialog.
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo CSV do Lab. RedeWS (*.csv)", "csv"));

			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				File file = new File(chooser.getSelectedFile().getPath());

				// The same buffer collects every message, including those appended by the parser,
				// and is shown again after each step.
				StringBuilder bui = new StringBuilder();
				bui.append("Importando dados adicionais...");
				setTextoInformacoes(bui.toString());
				Thread.sleep(50);
				progress.setVisible(true);

				// Validação
				if (!file.getAbsolutePath().contains(".csv")) {
					bui.append("\nFormato do arquivo incompatível com a Integração do Lab. Rede via WebService."); 
					setTextoInformacoes(bui.toString());
				} else { 
					ArrayList<ExameRedeWS> examesAtualizados = ParserImportacaoRedeWS.importarDadosRedeWS(file, codigoLabExterno, progress, bui);

					bui.append("\nImportação concluída");
					setTextoInformacoes(bui.toString());
					Thread.sleep(50);

					// A null or empty result is reported as a file without the needed data.
					if (examesAtualizados != null && examesAtualizados.size() > 0) {
						bui.append("\n\nOs seguintes exames abaixo foram atualizados: \n\n");
						bui.append("\t+--------------------------------------------------+--------------------------------------------------+\n");
						bui.append("\t|                     EXAME                        |                      MATERIAL                    |\n");
						bui.append("\t+--------------------------------------------------+--------------------------------------------------+");
						for (ExameRedeWS e : examesAtualizados) {
							// Exam and material names are centered in 50-character columns to
							// match the dashed borders.
							bui.append("\n\t|").append(StringUtil.formatarColuna(e.getDescricao(), 50, 'c'));
							bui.append("|").append(StringUtil.formatarColuna(e.getDescricaoMaterial(), 50, 'c')).append("|");
						}
						bui.append("\n\t+--------------------------------------------------+--------------------------------------------------+");
						setTextoInformacoes(bui.toString());
					} else {
						bui.append("\nO arquivo não contêm os dados necessários para importar os dados adicionais, verifica se o arquivo não está vazio!");
						bui.append("\nVerifique como foi gerado o arquivo com os dados adicionais ou por quem forneceu o arquivo com os dados adicionais."); 
						setTextoInformacoes(bui.toString());
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoAlvaro: 114");
		}
		// Runs after success, after a cancelled dialog and after a caught exception, re-enabling
		// the buttons and hiding the progress bar.
		habilitarBotoes(true);
		progress.setVisible(false);

		// Returns false in every case.
		return false;
	}
	
	public static long getModuloAcesso()
    {
        return 904000101L;
    }

}
