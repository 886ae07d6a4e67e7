/*
 * Builds the import screen for exam files from an external lab, plus a second button that loads
 * supplementary exam data. Exam import reads the lab's XML configuration to decide whether
 * spreadsheet files are offered. It then checks the chosen file and hands it to
 * ParserImportacaoAlvaro along with the shared progress bar. Deleted and unmatched exams are
 * written as a running log into the information area. The supplementary-data button disables the
 * buttons and runs its import on a new thread, which re-enables them and hides the progress bar
 * when it ends.
 */
package evtevex.laboratorio.util.parsers.alvaro;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.service.cadastro.exame.LabExternoService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;

public class ImportacaoAlvaro extends AbstractImportadorLabExterno {

	/**
	 * Created with this screen as its listener, so clicks reach actionPerformed below; the first
	 * two constructors insert it at index 1 of the button panel.
	 */
	private JButton buttonImportarDadosAdicionais = ComponenteFactory.novoJButton(
			"Importar Dados Adicionais", 'D', this);

	/**
	 * Uses Protocolo.Alvaro, which later makes importarDadosAdicionais pass true as the parser's
	 * last argument.
	 */
	public ImportacaoAlvaro(int codigoLabExterno) {
		super("Importação de Exames",
				"Importação de exames do Lab. Alvaro a partir de arquivo XML",
				codigoLabExterno, Protocolo.Alvaro);
		getButtonImportar().setText("Importar Exames");
		getPanelBotoes().add(buttonImportarDadosAdicionais, 1);
	}
	
	public ImportacaoAlvaro(int codigoLabExterno, String titulo, Protocolo protocolo) {
		super("Importação de Exames", titulo, codigoLabExterno, protocolo);
		getButtonImportar().setText("Importar Exames");
		getPanelBotoes().add(buttonImportarDadosAdicionais, 1);
	}
	
	/**
	 * The last parameter is not read and Protocolo.SolucaoV2 is passed instead; this constructor
	 * does not add the supplementary-data button to the panel, though habilitarBotoes still
	 * toggles it.
	 */
	public ImportacaoAlvaro(String titulo, String descricao, int codigoLabExterno, Protocolo solucaov2) {
		super(titulo, descricao, codigoLabExterno, Protocolo.SolucaoV2);
		getButtonImportar().setText("Importar Exames");
	}

	public static long getModuloAcesso() {
		return 904000101;
	}
	
	/**
	 * Extends the base enable/disable so the extra button always follows the same state as the
	 * inherited buttons.
	 */
	protected void habilitarBotoes(boolean habilitar) {
		super.habilitarBotoes(habilitar);
		buttonImportarDadosAdicionais.setEnabled(habilitar);
	}
	
	@Override
	protected boolean importarArquivo() {
		// Stays false when the dialog is cancelled, the structure check fails or an exception is
		// caught; only a completed import sets it true.
		boolean retorno = false;
		LabExternoService les = new LabExternoService();
		try {
			String conf = les.xmlConfigEtiquetaHpDirect(Variaveis.filialPadrao, String.valueOf(codigoLabExterno));
			String importarListaXls = StringUtil.getValor(conf, "importarListaXls");
			// Spreadsheets are offered only when the lab config holds an importarListaXls value
			// that Boolean.parseBoolean reads as true, i.e. "true" in any case; an absent value or
			// any other text means XML only.
			boolean xls = !Funcoes.textoVazio(importarListaXls) ? Boolean.parseBoolean(importarListaXls) : false;
			
			JFileChooser chooser = ComponenteFactory.novoJFileChooser();
			// Without the accept-all filter, the lab filter is the only choice the dialog shows.
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			
			String descricao = xls
					? "Arquivo XML do Lab. Alvaro (*.xml, *.xls, *.xlsx)"
					: "Arquivo XML do Lab. Alvaro (*.xml)";
			String[] extensoes = xls
					? new String[] { "xml", "xls", "xlsx" }
					: new String[] { "xml" };
					
			chooser.setFileFilter(ComponenteFactory.novoFileFilter(descricao, extensoes));
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				StringBuilder bui = new StringBuilder();
				File file = new File(chooser.getSelectedFile().getPath());
				
				// The whole file is read as UTF-8 text, spreadsheets included, though a
				// spreadsheet's content is not inspected below.
				String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				// Only a substring check: a non-spreadsheet file passes if "<cadastros>" or "<linhaResultado"
				// appears anywhere. This return happens before the progress bar is shown, so it
				// needs no hiding.
				boolean planilha = xls && file.getName().matches("(?i).*\\.xlsx?");
				if (!planilha && !(content.contains("<cadastros>") || content.contains("<linhaResultado"))) {
					setTextoInformacoes("O arquivo \"" + file.getPath() + "\" não contém a estrutura correta de importação.");
					return false;
				}
				
				bui.append("Importando exames...");
				setTextoInformacoes(bui.toString());
				Thread.sleep(50);
				// Reset to zero before showing, so a value left from an earlier run is not
				// displayed; the parser advances it from here.
				progress.setValue(0);
				progress.setVisible(true);
				
				// Results come back in a map keyed by "examesExcluidos" and "naoEncontrados"; the
				// null checks below treat a missing entry as empty.
				Map<String, Set<ExameAlvaro>> mapExamesErros = ParserImportacaoAlvaro.importarExamesAlvaro(file, codigoLabExterno, progress);
				Set<ExameAlvaro> excluidos = mapExamesErros.get("examesExcluidos");
				Set<ExameAlvaro> naoEncontrados = mapExamesErros.get("naoEncontrados");
				
				bui.append("\nImportação concluída");
				setTextoInformacoes(bui.toString());
				Thread.sleep(50);
				
				// Each unmatched exam adds one line with its code and description, and the text
				// area is refreshed with the whole accumulated log, not only the new part.
				if (naoEncontrados != null && !naoEncontrados.isEmpty()) {
					bui.append("\n\nAs mensagens abaixo foram apresentadas: \n");
					
					for (ExameAlvaro e : naoEncontrados) {
						bui.append("\nExame [" + e.getCodigo() + "] - " + e.getDescricao()).append(" - relacionado fora do padrão, favor verificar as configurações de relacionamento no cadastro de exames. ");
					}
					
					setTextoInformacoes(bui.toString());
				}
				
				if (excluidos != null && excluidos.size() > 0) {
					bui.append("\n\nOs seguintes exames abaixo foram excluídos: \n\n");
					
					// The borders have 50 dashes per column, and each cell is formatted to width
					// 50 by StringUtil.formatarColuna, so the rows line up with them.
					bui.append("\t+--------------------------------------------------+--------------------------------------------------+\n");
					bui.append("\t|                     EXAME                        |                      MATERIAL                    |\n");
					bui.append("\t+--------------------------------------------------+--------------------------------------------------+");
					for (ExameAlvaro e : excluidos) {
						bui.append("\n\t|").append(StringUtil.formatarColuna(e.getDescricao(), 50, 'c'));
						bui.append("|").append(StringUtil.formatarColuna(e.getMaterialDescricao(), 50, 'c')).append("|");
					}
					bui.append("\n\t+--------------------------------------------------+--------------------------------------------------+");
					
					setTextoInformacoes(bui.toString());
				}
				
				retorno = true;
				
				// Fim da importação
			}
		} catch (Exception e) {
			// Any failure, including a read error or an interrupted Thread.sleep, is shown in a
			// dialog; control then falls through to hide the progress bar and return false.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoAlvaro: 71"); 
		}
		
		// Reached on every path except the early return after the structure check.
		progress.setVisible(false);
		return retorno;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the supplementary-data button is handled here; every other source, the main import
		// button included, goes to the base class.
		if (e.getSource() == buttonImportarDadosAdicionais) {
			// The buttons are disabled before the thread starts, so a second click cannot launch a
			// parallel import; importarDadosAdicionais re-enables them when it finishes.
			habilitarBotoes(false);
			
			new Thread("Thread de Importação de Campos de Resultados") {
				public void run() {
					importarDadosAdicionais();
				}
			}.start();
		} else
			super.actionPerformed(e);
	}

	/**
	 * When started from the button it runs off the event thread and expects the buttons to be
	 * already disabled.
	 */
	public void importarDadosAdicionais() {
		try {
			JFileChooser chooser = ComponenteFactory.novoJFileChooser();
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			// Both filters are registered, and the second setFileFilter call leaves the CSV filter
			// selected when the dialog opens.
			chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XLS do Lab. Alvaro (*.xls), (*.xlsx)", "xls", "xlsx"));
			chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo CSV do Lab. Alvaro (*.csv)", "csv"));
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				File file = new File(chooser.getSelectedFile().getPath());
				StringBuilder bui = new StringBuilder();
				
				bui.append("Importando dados adicionais...");
				setTextoInformacoes(bui.toString());
				Thread.sleep(50);
				progress.setVisible(true);
				
				// The last argument is true only for the Alvaro protocol, so a screen built with
				// Protocolo.SolucaoV2 passes false.
				ArrayList<ExameAlvaro> examesAtualizados = ParserImportacaoAlvaro.importarDadosAdicionais(file, codigoLabExterno, progress, protocolo.equals(Protocolo.Alvaro));
				
				bui.append("\nImportação concluída");
				setTextoInformacoes(bui.toString());
				Thread.sleep(50);
				
				// A null result and an empty result are handled the same way: the screen shows
				// example layouts of the accepted formats instead of a table.
				if (examesAtualizados != null && examesAtualizados.size() > 0) {
					bui.append("\n\nOs seguintes exames abaixo foram atualizados: \n\n");
					
					bui.append("\t+--------------------------------------------------+--------------------------------------------------+\n");
					bui.append("\t|                     EXAME                        |                      MATERIAL                    |\n");
					bui.append("\t+--------------------------------------------------+--------------------------------------------------+");
					for (ExameAlvaro e : examesAtualizados) {
						bui.append("\n\t|").append(StringUtil.formatarColuna(e.getDescricao(), 50, 'c'));
						bui.append("|").append(StringUtil.formatarColuna(e.getMaterialDescricao(), 50, 'c')).append("|");
					}
					bui.append(
							"\n\t+--------------------------------------------------+--------------------------------------------------+");
					setTextoInformacoes(bui.toString());
				} else {
					setTextoInformacoes("O arquivo não contêm os dados necessários para importar os dados adicionais, verifica se o arquivo não está vazio!");
					bui.append("\n\nO conteúdo do arquivo deve ser gerado como no exemplo abaixo para que seja possível importar os dados adicionais: \n\n");
					
					// The examples are fixed text: an older quoted format of exam, field and
					// optional unit, and a newer semicolon format with one row per exam and a
					// comma-separated DadoObrigatorio column.
					bui.append("\t+--------------+\n");
					bui.append("\t|Formato antigo|\n");
					bui.append("\t+--------------+\n");
					bui.append("\t\"Exame\";\"Dado\";\"Unidade\"\n");
					bui.append("\t\"ACUR1\";\"Volume\";\"mL\"\n");
					bui.append("\t\"AMIL2\";\"Volume urinário\";\"mL\"\n");
					bui.append("\t\"CALCU\";\"Peso\";\n");
					bui.append("\t\"CALCU\";\"Dimensões\";\n");
					bui.append("\t\"CALCU\";\"Forma\";\n");
					bui.append("\t\"CALCU\";\"Cor\";\n");
					bui.append("\t\"CALCU\";\"Superfície\";\n");
					bui.append("\t\"CALCU\";\"Consistência\";\n");
					bui.append("\t\"CISTQ\";\"Volume de 24 horas\";\"mL\"\n");
					bui.append("\t\"CLEAR\";\"Volume de urina\";\"mL\"\n");
					bui.append("\t\"CLEAR\";\"Peso\";\"kg\"\n");
					bui.append("\t\"CLEAR\";\"Altura\";\"cm\"\n");
					bui.append("\t\"CD483\";\"Linfócitos Totais\";\"/mm3\"\n");
					bui.append("\t\"CD483\";\"Leucócitos Totais\";\"/mm3\"\n");
					
					bui.append("\n\n");
					bui.append("\t+------------+\n");
					bui.append("\t|Formato novo|\n");
					bui.append("\t+------------+\n");
					bui.append("\tCodigo;Nome;Sinonimo;Material;DadoObrigatorio;CodigoAMB;exaDtUltAltAOL;EhCurva\n");
					bui.append("\tOXALI;OXALATO (ácido oxálico);Oxalato;3175;Volume;28.01.013.2;14/03/2013 09:35;N\n");
					bui.append("\tACUR1;ÁCIDO ÚRICO URINÁRIO - 24h;Uricosúria;738;Volume;28.01.017.5;12/09/2012 10:02;N\n");
					bui.append("\tVMA;ÁCIDO VANIL MANDÉLICO;VMA,;3175;Volume;28.05.001.0;21/09/2012 11:01;N\n");
					bui.append("\tACTH;ACTH - HORMÔNIO ADRENOCORTICOTRÓFICO;Hormônio adrenocorticotrófico, corticotrofina;859;;28.05.002.9;12/09/2012 10:01;N\n");
					bui.append("\tAMIL2;AMILASE URINÁRIA - 24h;Clearance de amilase;738;Volume urinário;28.01.025.6;06/05/2013 17:18;N\n");
					bui.append("\tCLEAR;CLEARENCE DE CREATININA;Depuração de Creatinina;1021;Volume de urina,Peso,Altura;28.01.042.6;12/09/2012 11:19;N\n");
					bui.append("\tCLEUR;CLEARENCE DE URÉIA;;1021;Volume de urina,Peso,Altura;28.01.045.0;12/09/2012 11:19;N\n");
					bui.append("\tCLORU;CLORO URINÁRIO;Cloretos;738;Volume;28.01.046.9;12/09/2012 11:21;N\n");
					
					bui.append("\n\n");
					bui.append("Verifique como foi gerado o arquivo com os dados adicionais ou por quem forneceu o arquivo com os dados adicionais.");
					setTextoInformacoes(bui.toString());
				}
			}
		} catch (Exception e) {
			// Errors are shown in a dialog and do not prevent the buttons from being re-enabled
			// below.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoAlvaro: 114");
		}

		// Reached after a normal end or after any caught Exception, so the screen does not stay
		// locked after such a failure.
		habilitarBotoes(true);
		progress.setVisible(false);
	}
}
