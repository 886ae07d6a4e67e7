package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.cadastro.configurador.DiaTituloFraseDTO;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;
import evtevex.util.sql.SalvaDadosException;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class Filial extends FrmCadPadrao implements ActionListener {

    private TTextField txtCodigo = new TTextField(5, 1);
    private TTextField txtDescricao = new TTextField(80);
    private TTextField txtCidade = new TTextField(5, 1);

    @Override
    public void excluir() {
        limparCampos();
        if (pesquisar()) {
            if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", 4) == 0) {
                // Status 1 also lets fechar close the form without asking.
                setStatus(1);
                controlaCampos();

                Statement st = Conexao.getStatement();
                try {
                    SalvaDados comando = new SalvaDados("filiais_postocoleta", 1);
                    comando.adicionaCampo("fil_codigo", 2, false, true, txtCodigo.getText());

                    String saveCommand = comando.getComando();

                    if (st != null) {
                        if (!Funcoes.textoVazio(saveCommand)) {
                            Conexao.execute(txtCodigo.getText(), st, saveCommand);
                            // The sequences are removed on the same statement after the branch
                            // row, so the later arquivaSQL or anulaSQL call covers all three
                            // commands.
                            removeSequencias(st, txtCodigo.getText());
                            removerSequenciasLabExterno(st, txtCodigo.getText());
                        }
                        Conexao.arquivaSQL();
                    }
                } catch (SQLException ex) {
                    // Pending SQL is discarded with anulaSQL before the error is shown. If that
                    // call fails, its own exception is reported instead of the original one.
                    try {
                        Conexao.anulaSQL();
                        ErrorLogger.mostraMensagem(getTopLevelAncestor(), ex.getMessage(), ex.getStackTrace(), Filial.class.getSimpleName());
                    } catch (Exception x) {
                        ErrorLogger.mostraMensagem(getTopLevelAncestor(), x.getMessage(), x.getStackTrace(), Filial.class.getSimpleName());
                    }
                } catch (Exception ex) {
                    // Non-SQL failures are reported without calling anulaSQL.
                    ErrorLogger.mostraMensagem(getTopLevelAncestor(), ex.getMessage(), ex.getStackTrace(), Filial.class.getSimpleName());
                }
                // This runs after success and after any caught exception, so the statement is
                // closed on both paths.
                Conexao.fecharStatement(st);
            }
        }

        limparCampos();
    }

    @Override
    public void fechar() {
        // Status 1 closes the form directly. Any other status closes it only if the prompt is
        // answered with 0.
        if ((getStatus() == 1) || (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", 4) == 0)) {
            setVisible(false);
        }
    }

    @Override
    public void novo() {
        limparCampos();

        setStatus(2);
        controlaCampos();

        // New records default to the city from the general parameters.
        txtCidade.setText(String.valueOf(ParametrosGerais.getCidCodigo()));
        txtDescricao.grabFocus();
    }

    // Removes the branch's push phrases and inserts the given ones again
    private void salvarFrasesDiasPushAgendamento(Statement st, List<DiaTituloFraseDTO> dias, int filial) throws SQLException, SalvaDadosException {
        SalvaDados salva = new SalvaDados("fraseagendamentopush");

        salva.setOperacao(1);
        salva.adicionaCampo("fil_codigo", 2, false, true, filial);
        Conexao.execute(String.valueOf(filial), st, salva.getComando());

        salva.setOperacao(0);
        // The delete above has already run, so a null or empty list leaves the branch with no push
        // phrases.
        if (null != dias && !dias.isEmpty()) {
            for (DiaTituloFraseDTO frase : dias) {
                // The same SalvaDados is reused for every insert, so its fields are cleared before
                // each row.
                salva.limpar();
                salva.adicionaCampo("fil_codigo", 2, false, true, filial);
                salva.adicionaCampo("fpu_dias", 2, false, true, frase.getDia());
                salva.adicionaCampo("fpu_titulo", 0, false, false, frase.getTitulo());
                salva.adicionaCampo("fpu_mensagem", 0, false, false, frase.getFrase());
                Conexao.execute(String.valueOf(filial), st, salva.getComando());
            }
        }
    }

    // Removes the branch's WhatsApp phrases and inserts the given ones again
    private void salvarFrasesDiasWhatsappAgendamento(Statement st, List<DiaTituloFraseDTO> dias, int filial) throws SQLException, SalvaDadosException {
        SalvaDados salva = new SalvaDados("fraseagendamentowhatsapp");

        salva.setOperacao(1);
        salva.adicionaCampo("fil_codigo", 2, false, true, filial);
        Conexao.execute(String.valueOf(filial), st, salva.getComando());

        salva.setOperacao(0);
        // A null or empty list leaves the branch with no WhatsApp phrases. Only the phrase text is
        // stored here, not the title.
        if (null != dias && !dias.isEmpty()) {
            for (DiaTituloFraseDTO frase : dias) {
                salva.limpar();
                salva.adicionaCampo("fil_codigo", 2, false, true, filial);
                salva.adicionaCampo("fwp_dias", 2, false, true, frase.getDia());
                salva.adicionaCampo("fwp_campos", 0, false, false, frase.getFrase());
                Conexao.execute(String.valueOf(filial), st, salva.getComando());
            }
        }
    }
}
