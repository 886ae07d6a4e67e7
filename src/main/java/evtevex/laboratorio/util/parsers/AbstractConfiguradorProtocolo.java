/*
 * Dialog that collects a batch number and a code for sending a protocol to an external lab, and
 * checks the batch against the database before OK is accepted. acaoOk validates both fields and,
 * for a numeric lab code, compares the batch with the largest one stored in loteexterno.
 * getNumeroLote reads the next batch from a per-branch, per-lab sequence, and setNumeroLote uses
 * that value as the lower bound when filling the field. Subclasses supply the XML through getXML
 * and setXML and may override the defaults for the extra flags.
 */
package evtevex.laboratorio.util.parsers;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.util.parsers.pardini.ConfiguradorException;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class AbstractConfiguradorProtocolo extends AbstractDialogoOKCancelar implements ActionListener {

    protected TTextField textLote = new TTextField(10, TTextField.INTEIRO);
    protected TTextField textCodigo = new TTextField(6, TTextField.INTEIRO);
    protected final String codigoLabExterno;
    protected boolean enviarMedico = false;
    protected final String filial;
    
    public AbstractConfiguradorProtocolo(Frame pai, String titulo, String codigoLaboratorio, String filial) {
        super(pai, titulo);
        // A null lab code becomes an empty string, which fails the digits test in acaoOk, so the
        // stored-batch check is skipped for it.
        this.codigoLabExterno = codigoLaboratorio == null ? "" : codigoLaboratorio;
        this.filial = filial;
    }

    public AbstractConfiguradorProtocolo(Dialog pai, String titulo, String codigoLaboratorio, String filial) {
        super(pai, titulo);
        this.codigoLabExterno = codigoLaboratorio == null ? "" : codigoLaboratorio;
        this.filial = filial;
    }

    @Override
    public boolean acaoOk() {
        if (!textLote.getText().matches("\\d+")) {
            Funcoes.mensagem(this, "Não foi especificado um número de lote válido", Funcoes.MENSAGEM_ERRO);
        } else if (!textCodigo.getText().matches("\\d+")) {
            Funcoes.mensagem(this, "Não foi especificado um código válido", Funcoes.MENSAGEM_ERRO);
        } else if (codigoLabExterno.matches("\\d+") && Integer.parseInt(textLote.getText()) < getMaiorLote()) {
            Funcoes.mensagem(this, "Já existe lote criado com o valor \"" + textLote.getText() + "\"", Funcoes.MENSAGEM_ERRO);
        } else {
            // tudo validado
            return true;
        }
        // Every failed check returns focus to the batch field, even when the code field was the
        // invalid one.
        ScreenUtil.requisitarFoco(textLote);
        return false;
    }

    /**
     * Obtem o código fornecido pelo laboratório externo ao fazermos a SOLICITACAO do exame.
     */
    public final String getCodigoConvenio() {
        return textCodigo.getText();
    }

    /**
     * Obtem o número do lote disponível para considerarmos ao gerar um novo lote.
     *
     * @return Retorna 0 se não for possivel localizar o número do lote.
     */
    public int getNumeroLote() {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        String numeroLote = "";
        // The sequence name joins the filial field and the lab code, e.g. codigolote_2_15_sequence
        // for filial 2 and lab 15.
        buf.append(("SELECT last_value from codigolote_"))
                .append(filial)
                .append("_")
                .append(codigoLabExterno).append("_sequence");
        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                // The result prefixes the default branch to the sequence value padded to seven
                // digits: filialPadrao 1 and last_value 42 give the text 10000042, parsed to the
                // int 10000042.
                numeroLote = Variaveis.filialPadrao;
                //aqui preenche os zeros a esquerda para a quantidade de digitos especificada
                numeroLote += Funcoes.preencheZero(rs.getInt("last_value"), 7);
            } else {
                return 0;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // A query error or an empty result yields 0, and the finally block still closes the
            // statement.
            return 0;
        } finally {
            Conexao.fecharStatement(st);
        }
        return Integer.parseInt(numeroLote);
    }

    public String getAdicionalLote() {
        return "";
    }

    public boolean isNaoEnviarObsRequisicao() {
        return false;
    }

    /**
     * Para definir um número de lote especifico.
     *
     * @param numeroLote
     * @throws evtevex.laboratorio.util.parsers.pardini.ConfiguradorException
     */
    public void setNumeroLote(int numeroLote) throws ConfiguradorException {
        // Because getNumeroLote returns 0 when the sequence can't be read, any non-negative number
        // is then accepted.
        if (numeroLote < getNumeroLote()) {
            throw new ConfiguradorException("O número de lote especificado não pode ser menor ou igual ao número do lote atual");
        }
        textLote.setText(String.valueOf(numeroLote));
    }

    public abstract String getXML();

    public abstract void setXML(String xml, boolean permitirAlterar);

    /**
     * Retorna o maior número de lote para o código de laboratório.
     */
    private int getMaiorLote() {
        Statement st = Conexao.getStatement();
        // Without a statement no query runs and the method returns 0.
        if (st != null) {
            try {
                StringBuilder sql = new StringBuilder("select \n");
                sql.append("  max(lex_codigo) as maior \n");
                sql.append("from loteexterno \n");
                sql.append("where \n");
                sql.append("  fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
                sql.append("  lae_codigo = ").append(codigoLabExterno);
                ResultSet res = Conexao.executeQuery(st, sql);
                // max over no matching rows still returns one row with SQL NULL, which getInt
                // reads as 0, so a lab with no stored batches lets any batch pass acaoOk.
                if (res.next()) {
                    return res.getInt("maior");
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "AbstractConfiguradorProtocolo: 84");
            }
        }
        return 0;
    }

    public boolean isEnviarMedico() {
        return enviarMedico;
    }
}
