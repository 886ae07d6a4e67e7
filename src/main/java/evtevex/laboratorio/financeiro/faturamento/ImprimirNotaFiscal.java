/*
 * Drives the screen that reprints invoices of legal entities, using the base screen's note lookup
 * and showing only the print and NFS-e option buttons. imprimirNotaFiscal prints the loaded
 * notaFiscalBean through NotaFiscalService. For a note already in situation "I" it asks the user
 * first and then stamps the reprint date and user. For an unprinted note without an RPS number it
 * calls marcarNota, which sets situation "I" with the print user and time. Failed updates call
 * Conexao.anulaSQL and show the error through ErrorLogger.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Classe para reimprimir nota fiscal de pessoa jurídica.
 */
public class ImprimirNotaFiscal extends EstornoCancelamentoNota {

    /**
     * Construtor da classe.
     */
    public ImprimirNotaFiscal() {
        super("Reimprimir Nota Fiscal de Pessoa Jurídica",
                "Reimpressão de notas fiscais de pessoa jurídica", true, true,
                "financeiro/reimprimir_nota_juridica.jpg", 1.0F, true);
        buttonImprimir.setVisible(true);
        buttonEstornarNF.setVisible(false);
        buttonCancelarNF.setVisible(false);
        buttonOpcoesNfse.setVisible(true);
    }

    /**
     * Marca a nota fiscal como impressa. Este método faz um update no banco de dados para atualizar as informações da nota fiscal.
     */
    private void marcarNota() {
        // Built by concatenation from situation "I", the logged user and the current date as
        // yyyy/MM/dd plus the time, limited by branch and note code, so branch 3 and note 15 give
        // a where clause on fil_codigo = 3 and nfi_codigo = 15.
        StringBuilder buf = new StringBuilder();
        buf.append(" update notafiscal ");
        buf.append("    set nfi_situacao = '");
        buf.append("I");
        buf.append("' ");
        buf.append("       ,usr_codimpressao = '");
        buf.append(Variaveis.login);
        buf.append("' ");
        buf.append("       ,nfi_datahoraimpressao = '" + Funcoes.formataData("yyyy/MM/dd", new Date())
                + " " + Funcoes.formataHora(new Date(), true) + "' ");
        buf.append("  where fil_codigo = ");
        buf.append(notaFiscalBean.getFilial().getCodigo().toString());
        buf.append("    and nfi_codigo = ");
        buf.append(notaFiscalBean.getCodigo().toString());
        // Holds the number of rows updated. Zero means no note matched, and it is turned into an
        // SQLException so that it takes the same error path.
        int aux = 0;
        try {
            aux = Conexao.executeUpdate(notaFiscalBean.getFilial().getCodigo().toString(), Conexao.getStatement(), buf.toString());
            Conexao.arquivaSQL();
            if (aux == 0) {
                throw new SQLException("A situação da Nota Fiscal não pôde ser alterada.");
            }
        } catch (SQLException ex) {
            // The error is shown but not rethrown, so the caller still re-enables the print button
            // and calls arquivaSQL afterwards. A failure inside anulaSQL is ignored.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ImprimirNotaFiscal:40");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex1) {
            }
        }
    }

    /**
     * Faz a impressão da nota fiscal.
     */
    @Override
    protected void imprimirNotaFiscal() {
        // Disabled while printing so that a second click cannot start another print. The early
        // returns and the normal end all re-enable it.
        buttonImprimir.setEnabled(false);
        if (notaFiscalBean.getSituacao().equals("I")) {
            if (Funcoes.mensagem(Laboratorio.getInstancia(), "A nota fiscal já foi impressa. Deseja reimprimir?", Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.YES_OPTION) {
                buttonImprimir.setEnabled(true);
                return;
            }
            try {
                NotaFiscalService notaFiscalService = new NotaFiscalService();
                // If printing throws, the reprint date update below is skipped, and the message
                // shown still refers to the reprint date.
                notaFiscalService.imprimirNotaServico((NotaFiscalVO) notaFiscalBean.toVO());
                StringBuilder buf = new StringBuilder();
                buf.append(" update notafiscal ");
                buf.append("    set nfi_datahorareimpressao = ");
                buf.append("'" + Funcoes.formataData("yyyy/MM/dd", new Date()) + " " + Funcoes.formataHora(new Date(), true) + "' ");
                buf.append("       ,usr_codreimpressao = '");
                buf.append(Variaveis.login);
                buf.append("'");
                buf.append("  where nfi_codigo = ");
                buf.append(notaFiscalBean.getCodigo());
                buf.append("    and fil_codigo = ");
                buf.append(notaFiscalBean.getFilial().getCodigo());
                int i = Conexao.executeUpdate(notaFiscalBean.getFilial().getCodigo().toString(), Conexao.getStatement(), buf.toString());
                Conexao.arquivaSQL();
                if (i == 0) {
                    throw new SQLException("A nota fiscal " + notaFiscalBean.getCodigo() + " não foi encontrada.");
                }
            } catch (Exception ex) {
                // After this error the method does not return, so it still runs the final steps,
                // including cancelar for legal-entity notes.
                ErrorLogger.mostraMensagem(this, "Não foi possível atualizar data de reimpressão da nota fiscal." + ex.getMessage(), ex.getStackTrace(), "ImprimirNotaFiscal:68");
                try {
                    Conexao.anulaSQL();
                } catch (SQLException ex1) {
                }
            }
        } else { // Nota não impressa
            try {
                NotaFiscalService notaFiscalService = new NotaFiscalService();
                // A failed first print returns early, so the note is not marked as printed and can
                // be printed again.
                notaFiscalService.imprimirNotaServico((NotaFiscalVO) notaFiscalBean.toVO());
                Conexao.arquivaSQL();
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(this, "Não foi possível imprimir a Nota Fiscal.\n" + ex.getMessage(), ex.getStackTrace());
                try {
                    Conexao.anulaSQL();
                } catch (SQLException ex1) {
                }
                buttonImprimir.setEnabled(true);
                return;
            }
        }
        // A note with an RPS number, or one already printed, is never marked as printed here, so
        // its situation and first-print fields stay unchanged.
        if (notaFiscalBean.getNumeroRps() == null && !notaFiscalBean.getSituacao().equals("I")) // Só marca como impressa a nota sem RPS
        {
            marcarNota();
        }
        // arquivaSQL is called again after marcarNota, which makes its own call. A failure here is
        // only reported.
        buttonImprimir.setEnabled(true);
        try {
            Conexao.arquivaSQL();
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(this, "Não foi possível salvar alterações da nota.\n" + ex.getMessage(), ex.getStackTrace());
        }
        if (!isPessoaFisica()) { // Operação de impressão conclui apenas para notas de pessoa juridica.
            cancelar(true);
        }
    }

    /**
     * The access code is parsed from a string, so the leading zero is dropped and the value is
     * 600200600.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0600200600");
    }

    /**
     * Verifica se a nota fiscal é válida.
     * @param bean
     * @return true se nota é válida.
     */
    @Override
    protected boolean validaNF(NotaFiscalBean bean) {
        // A printed note only triggers a warning. Whether the note is accepted is decided by the
        // base class.
        if (bean.getSituacao().equals("I")) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "A nota fiscal já foi impressa.", Funcoes.MENSAGEM_AVISO);
        }

        return super.validaNF(bean);
    }

    /**
     * Habilita botões da tela de acordo com a situação dos mesmos.
     */
    @Override
    public void controlaBotoes() {
        // Print is enabled only while a note is loaded. The base class runs afterwards and can
        // still change the buttons.
        if (notaFiscalBean != null) {
            buttonImprimir.setEnabled(true);
        } else {
            buttonImprimir.setEnabled(false);
        }
        super.controlaBotoes();
    }

}
