/*
 * Import screen for Sérgio Franco exams built on AbstractImportadorLabExterno. importarArquivo
 * lets the user pick a TXT file, hands it to ParserImportacaoSFranco together with the screen's
 * progress bar, and writes a text report, including a table of exams that were saved before but
 * are missing from the file. A second button, for result fields, is enabled and disabled together
 * with the base class buttons.
 */
package evtevex.laboratorio.util.parsers.sf;

import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;

public class ImportacaoSFranco extends AbstractImportadorLabExterno
{
	/**
	 * The screen itself is passed to the factory along with the label and the mnemonic 'R'.
	 */
	private JButton buttonImportarCamposResultado = ComponenteFactory.novoJButton("Importar Campos Resultado", 'R', this);

	public ImportacaoSFranco(int codigoLabExterno)
	{
		super("Importação de Exames", "Importação de exames do Lab. Sérgio Franco a partir de arquivo TXT",
				codigoLabExterno, Protocolo.SergioFranco);
		getButtonImportar().setText("Importar Exames");
	}

	public static long getModuloAcesso()
	{
		return 904000101;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see AbstractImportadorLabExterno#habilitarBotoes(boolean)
	 */
	@Override
	protected void habilitarBotoes(boolean habilitar)
	{
		// Keeps the extra button in step with the inherited buttons whenever the base class
		// toggles them.
		super.habilitarBotoes(habilitar);
		buttonImportarCamposResultado.setEnabled(habilitar);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see AbstractImportadorLabExterno#importarArquivo()
	 */
	@Override
	protected boolean importarArquivo()
	{
		boolean retorno = false;
		try
		{
			JFileChooser chooser = ComponenteFactory.novoJFileChooser();
			// Removing the accept-all filter leaves only the .txt filter, so the chooser lists
			// only TXT files.
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo TXT do Lab. Sérgio Franco (*.txt)",
					"txt"));
			// Cancelling the chooser returns false with no message.
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				Thread.sleep(50);
				StringBuilder bui = new StringBuilder("Importando exames...");
				setTextoInformacoes(bui.toString());
				Thread.sleep(50);
				progress.setValue(0);
				progress.setVisible(true);
				Set<ExameSFranco> excluidos = ParserImportacaoSFranco.importarExamesSFranco(chooser
						.getSelectedFile().getPath(), codigoLabExterno, progress);
				bui.append("\nImportação concluída");
				retorno = true;
				setTextoInformacoes(bui.toString());
				Thread.sleep(50);
				if (excluidos.size() > 0)
				{
					bui.append("\n\nOs seguintes exames abaixo foram excluídos: \n\n");
					bui.append("\t+--------------------------------------------------+--------------------------------------------------+\n");
					bui.append("\t|                     EXAME                        |                      MATERIAL                    |\n");
					bui.append("\t+--------------------------------------------------+--------------------------------------------------+");
					// Each row centres description and material in 50-character columns, matching
					// the 50-dash borders of the header.
					for (ExameSFranco e : excluidos)
					{
						bui.append("\n\t|").append(StringUtil.formatarColuna(e.getDescricao(), 50, 'c'));
						bui.append("|").append(StringUtil.formatarColuna(e.getMaterialDescricao(), 50, 'c')).append("|");
					}
					bui.append("\n\t+--------------------------------------------------+--------------------------------------------------+");
					setTextoInformacoes(bui.toString());
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, from the chooser, the parser or the report, is shown to the user and
			// reported as an unsuccessful import.
			retorno = false;
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoSergioFranco: 112");
		}
		// Runs on success, cancel and failure alike, so the progress bar never stays visible after
		// the call.
		progress.setVisible(false);
		return retorno;
	}
}
