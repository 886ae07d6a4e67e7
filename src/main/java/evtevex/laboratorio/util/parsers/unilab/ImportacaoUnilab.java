/*
 * Provides a Swing import panel for the external lab. On demand it lets the user pick an XML file,
 * passes it to ServiceImportacaoUnilab with the lab code, the progress bar and the default branch,
 * and reports the exams returned as a text table. All of this runs inside importarArquivo, which
 * returns true only when a file was chosen and the import finished without an exception.
 */
package evtevex.laboratorio.util.parsers.unilab;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.service.cadastro.exame.LabExternoService;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.util.Set;

import javax.swing.JFileChooser;

/**
 * Implementação do painel de importação de exames do laboratório Unilab
 */
public class ImportacaoUnilab extends AbstractImportadorLabExterno {

	public ImportacaoUnilab(int codigoLabExterno) {

		super("Importação de Exames", "Importação de exames do Lab. Unilab a partir de arquivo xml", codigoLabExterno, Protocolo.Unilab);

		getButtonImportar().setText("Importar Exames");
	}

	@Override
	protected boolean importarArquivo() {

		boolean retorno = false;
		
		LabExternoService les = new LabExternoService();
		
		try {
			// Runs for the default branch and this lab before the dialog opens; an exception here
			// aborts before any file is chosen.
			les.xmlConfigEtiquetaHpDirect(Variaveis.filialPadrao, String.valueOf(codigoLabExterno));

			JFileChooser chooser = ComponenteFactory.novoJFileChooser();
			// Removing the accept-all filter leaves the xml filter as the only choice.
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. Unilab (*.xml)", "xml"));

			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {

				File file = new File(chooser.getSelectedFile().getPath());

				StringBuilder bui = new StringBuilder();
				bui.append("Importando exames...");

				setTextoInformacoes(bui.toString());
				Thread.sleep(50);

				progress.setValue(0);
				progress.setVisible(true);

				ServiceImportacaoUnilab siUnilab = new ServiceImportacaoUnilab();

				// Importa os exames do arquivo
				Set<ExameUnilab> excluidos = siUnilab.importarExamesUnilab(file, codigoLabExterno, progress, Variaveis.filialPadrao);

				bui.append("\nImportação concluída");

				setTextoInformacoes(bui.toString());

				Thread.sleep(50);

				// Exibe os exames inseridos/atualizados
				if (excluidos != null && excluidos.size() > 0) {
					bui.append("\n\nOs seguintes exames abaixo foram inseridos/atualizados: \n\n");
					bui.append("	+--------------------------------------------------+--------------------------------------------------+\n");
					bui.append("	|                     EXAME                        |                      MATERIAL                    |\n");
					bui.append("	+--------------------------------------------------+--------------------------------------------------+");

					for (ExameUnilab e : excluidos) {

						// Each row pads the mnemonic and the limpaCdata-cleaned name to
						// 50-character columns, matching the width of the table borders.
						bui.append("\n	|").append(StringUtil.formatarColuna(e.getMnemonico(), 50, 'c'));
						bui.append("|").append(StringUtil.formatarColuna(StringUtil.limpaCdata(e.getNome()), 50, 'c')).append("|");
					}
					bui.append("\n	+--------------------------------------------------+--------------------------------------------------+");

					setTextoInformacoes(bui.toString());
				}

				retorno = true;
			}

		}
		catch (Exception e) {

			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoAlvaro: 71");
		}

		// Runs on every path (success, cancelled dialog or caught exception), since the catch does
		// not rethrow.
		progress.setVisible(false);

		return retorno;
	}

	public static long getModuloAcesso() {
		return 904000101;
	}

}
