/*
 * A Swing screen that imports the Maricondi exam list from an XLSX file and, on its own, result
 * fields from an XML file, both for one external lab code. The inherited import button reaches
 * importarArquivo, which lets the user pick the file, reads it as text with
 * StringUtil.lerArquivoXls and passes it to importaArquivo. That method leaves parsing and saving
 * to ParserImportacaoMaricondi and prints the exams that were removed as a table. The extra button
 * runs importarCamposResultado on its own thread with the HPardini XML parser and lists the fields
 * it rejected because their exam is not imported yet.
 */
package evtevex.laboratorio.util.parsers.maricondi;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardini;
import evtevex.laboratorio.util.parsers.pardini.resultado.ParserResultadoHPardini;
import evtevex.laboratorio.util.parsers.pardini.resultado.ParserResultadoHPardiniException;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDadosException;

import java.awt.event.ActionEvent;
import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;

public class ImportacaoMaricondi extends AbstractImportadorLabExterno {

  /**
   * Created for every instance but added to the button panel only by the single-argument
   * constructor, so with the other constructor it is never shown.
   */
  private JButton buttonImportarCamposResultado = ComponenteFactory.novoJButton(
      "Importar Campos Resultado", 'R', this);

  private File arquivoExames = null;

  public String configuracoes = null;

  public ImportacaoMaricondi(int codigoLabExterno, String configuracoes) {
    super("Importação de Exames",
        "Importação de exames do Lab. Maricondi a partir de arquivo XLSX",
        codigoLabExterno, Protocolo.Maricondi);
    this.configuracoes = configuracoes;
  }

  public ImportacaoMaricondi(int codigoLabExterno) {
    super("Importação de Exames",
        "Importação de exames do Lab.Maricondi a partir de arquivo XLSX",
        codigoLabExterno, Protocolo.Maricondi);
    // Index 1 puts the new button right after the first component already in the panel.
    getButtonImportar().setText("Importar Exames");
    getPanelBotoes().add(buttonImportarCamposResultado, 1);
  }

  public static long getModuloAcesso() {
    return 904000101L;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The field import runs off the event thread. Buttons are disabled first so a second click
    // cannot start another run, and importarCamposResultado enables them again on its normal and
    // reported-error paths.
    if (e.getSource() == buttonImportarCamposResultado) {
      habilitarBotoes(false);
      new Thread("Thread de Importação de Campos de Resultados") {
        @Override
        public void run() {
          importarCamposResultado();
        }
      }.start();
    } else {
      super.actionPerformed(e);
    }
  }

  @Override
  protected void habilitarBotoes(boolean habilitar) {
    super.habilitarBotoes(habilitar);
    buttonImportarCamposResultado.setEnabled(habilitar);
  }

  public File lerArquivoExames() {
    JFileChooser chooser = ComponenteFactory.novoJFileChooser();
    // With the accept-all filter removed, .xlsx is the only choice offered.
    chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
    chooser.setFileFilter(ComponenteFactory.novoFileFilter(
        "Arquivo XLSX do Lab. Maricondi (*.xlsx)", "xlsx"));
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      return chooser.getSelectedFile();
    }
    // null when the dialog is cancelled; importarArquivo then returns false at once without
    // touching the progress bar.
    return null;
  }

  @Override
  protected boolean importarArquivo() {
    boolean retorno = false;
    arquivoExames = lerArquivoExames();
    if (arquivoExames == null) {
      return retorno;
    } else {
      try {
        retorno = importaArquivo(
            StringUtil.lerArquivoXls(arquivoExames.getAbsoluteFile(), false),
            progress, Variaveis.filialPadrao);
      } catch (Exception e) {
        retorno = false;
        ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),
            "ImportacaoMaricondi: 112");
      }
    }
    // Hides the bar after both success and failure; only the cancel path returns before this.
    progress.setVisible(false);
    return retorno;
  }

  public boolean importaArquivo(String xlsxTabela, JProgressBar progress,
      String filialPadrao) throws InterruptedException, SQLException,
      NumberFormatException, SalvaDadosException {
    return importaArquivo(xlsxTabela, progress, filialPadrao, true);
  }

  public boolean importaArquivo(String xlsxTabela, JProgressBar progress,
      String filialPadrao, boolean mostrarLog) throws InterruptedException,
      SQLException, NumberFormatException, SalvaDadosException {

    boolean retorno = false;

    try {
      StringBuilder bui = new StringBuilder();

      // Clears the text left by an earlier run.
      setTextoInformacoes("");

      anexarTextoInformacoes("Importando exames...\n");

      Thread.sleep(50);

      progress.setValue(0);
      progress.setVisible(true);

      // The returned map holds the exams the import removed; null means the XLSX layout was not
      // recognised and ends the import with false.
      Map<String, ExameMaricondi> excluidos = ParserImportacaoMaricondi
          .importarExamesMaricondi(xlsxTabela, codigoLabExterno, progress, this);

      if (excluidos == null) {
        anexarTextoInformacoes(bui.append("\nArquivo XLSX fornecido, não "
            + "está no formato que foi implementado para importação da lista "
            + "de exames.").toString());
        // The progress bar is still visible here; importarArquivo hides it afterwards.
        return false;
      }

      // bui keeps every message appended to it, so setTextoInformacoes below replaces the panel
      // text with a report that repeats this line but drops the opening Importando line.
      anexarTextoInformacoes(bui.append("\nImportação concluída").toString());

      Thread.sleep(50);

      if (excluidos.size() > 0) {

        bui.append("\n\nOs seguintes exames abaixo foram excluídos: \n\n");

        bui.append("+--------+-------------------------------------------------------------------------+\n");
        bui.append("| CODIGO | DESCRIÇÃO EXAME                                                         |\n");
        bui.append("+--------+-------------------------------------------------------------------------+");

        for (String ex : excluidos.keySet()) {
          // A leading space plus the 7-wide cell fills the 8 dashes of the CODIGO column.
          bui.append("\n| ").append(
              StringUtil.formatarColuna(
                  Funcoes.preencheZero(excluidos.get(ex).getCodigoExame(), 6), 7,
                  'e'));
          bui.append("| ").append(
              StringUtil.formatarColuna(excluidos.get(ex).getDescricaoExame(),
                  73, 'e')).append("|");
        }

        bui.append("\n+--------+-------------------------------------------------------------------------+");

        setTextoInformacoes(bui.toString());
      }

      progress.setVisible(false);

      retorno = true;

    } catch (Exception e) {
      retorno = false;
      // A null message becomes empty because String.concat throws on null.
      String mensagem = e.getMessage() == null ? "" : e.getMessage();
      ErrorLogger.mostraMensagem(
          this,
          "Não foi possivel importar arquivo - Lab. ".concat(
              protocolo.name().concat(" ").concat(mensagem)),
          e.getStackTrace());
    }

    return retorno;
  }

  /**
   * Metodo que faz a importação apenas dos campos de resultados
   */
  private void importarCamposResultado() {
    // Only .xml files are offered.
    JFileChooser chooser = ComponenteFactory.novoJFileChooser();
    chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
    chooser.setFileFilter(ComponenteFactory.novoFileFilter(
        "Arquivo XML do Lab. Maricondi (*.xml)", "xml"));

    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      setTextoInformacoes("Carregando arquivo \""
          + chooser.getSelectedFile().getName() + "\"\n");
      try {
        // Only a root element named Resultados is accepted; anything else ends with a message and
        // the buttons enabled again.
        ElementoHPardini resultados = ParserResultadoHPardini
            .analisarXMLHPardini(chooser.getSelectedFile());
        if (resultados == null || !resultados.getNome().equals("Resultados")) {
          anexarTextoInformacoes("O arquivo especificado não é um "
              + "XML de campos de resultados do laboratório Maricondi");
          habilitarBotoes(true);
          return;
        }
        progress.setValue(0);
        progress.setVisible(true);

        anexarTextoInformacoes("Importando campos de resultado...\n");

        // The rejected elements are read below for their CodExmApoio and MaterialNome children.
        List<ElementoHPardini> rejeitados = ParserImportacaoMaricondi
            .importarCamposResultadoMaricondi(resultados, codigoLabExterno,
                progress);

        anexarTextoInformacoes("Importação concluída.\n");

        if (rejeitados.size() > 0) {
          anexarTextoInformacoes("\nOs campos de resultado dos exames listados abaixo não foram importados, pois\n");
          anexarTextoInformacoes("esses exames ainda não foram importados.\n\n");

          anexarTextoInformacoes("\t+-----------------+----------------+\n");
          anexarTextoInformacoes("\t|      EXAME      |    MATERIAL    |\n");
          anexarTextoInformacoes("\t+-----------------+----------------+");
          String exa, mat;

          for (ElementoHPardini ele : rejeitados) {
            String tmp = ele.getFilho("CodExmApoio").getValor();
            // formato "material|exame|"; sem separador, o material vem de outro elemento
            if (tmp.indexOf('|') > 0) {
              // Example: "SOR|GLI|" gives material "SOR" and exam "GLI", the exam ending at the
              // last '|'; a '|' at position 0 counts as no separator.
              mat = tmp.substring(0, tmp.indexOf('|'));
              exa = tmp.substring(tmp.indexOf('|') + 1, tmp.lastIndexOf('|'));
            } else {
              exa = tmp;
              mat = ele.getFilho("MaterialNome").getValor();
            }

            anexarTextoInformacoes("\n\t|");
            // Widths 17 and 16 match the 17 and 16 dashes of the header columns.
            anexarTextoInformacoes(StringUtil.formatarColuna(exa, 17, 'c'));
            anexarTextoInformacoes("|");
            anexarTextoInformacoes(StringUtil.formatarColuna(mat, 16, 'c'));
            anexarTextoInformacoes("|");
          }

          anexarTextoInformacoes("\n\t+-----------------+----------------+");
        }
      } catch (ParserResultadoHPardiniException e) {
        anexarTextoInformacoes(e.getMessage());
        habilitarBotoes(true);
        return;
      }
    }
    // Also reached when the dialog is cancelled.
    habilitarBotoes(true);
    progress.setVisible(false);
  }
}
