/*
 * Saves the corrections a user entered for eNotas field errors by passing each one to
 * DialogoErrosEnotasDao on one shared Statement. For each error it works out the table from the
 * bean class's DataBaseTable annotation, the branch from the bean's fil_codigo field, and the
 * column and value. That data takes one of three shapes: a missing registration, a combo-box
 * choice or a free-text correction. Conexao.arquivaSQL runs after the loop. Any exception triggers
 * Conexao.anulaSQL and is rethrown, and the statement is closed in every case.
 */
package evtevex.service.financeiro.faturamento.enotas;

import evtevex.comum.Conexao;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.validador.ErroCampoEnotas;
import evtevex.model.dao.financeiro.faturamento.enotas.DialogoErrosEnotasDao;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseTable;

import java.lang.reflect.Field;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JComboBox;

public class DialogoErrosEnotasService {
    private final DialogoErrosEnotasDao dao = new DialogoErrosEnotasDao();

    /**
     * Never returns false: it returns true on success and rethrows on any failure. An empty list
     * still reaches arquivaSQL and returns true.
     */
    public boolean salvar(ArrayList<ErroCampoEnotas> erros) throws Exception {
        final Statement st = Conexao.getStatement();
        try {
            for (ErroCampoEnotas erro: erros) {
                Field campoFilial = null;
                String filial = null;
                String tabela = null;
                String coluna = null;
                String valor = null;
                JComboBox combo = null;

                // Missing-registration case: the table and branch come from the parent bean. The
                // column is the child bean's primary-key column and the value is the VO's primary
                // key. combo stays null.
                if (erro.isNullCadastro()) {
                    tabela = erro.getCampoEnotas().getBeanPai().getClass().getAnnotation(DataBaseTable.class).value();
                    campoFilial = erro.getCampoEnotas().getBeanPai().getFieldByColumnName("fil_codigo");
                    // setAccessible(true) lets the reflective get read the field even when it is
                    // private. A null field value makes toString throw, which rolls the whole
                    // batch into the catch block.
                    campoFilial.setAccessible(true);
                    filial = campoFilial.get(erro.getCampoEnotas().getBeanPai()).toString();
                    coluna = erro.getCampoEnotas().getBean().getFieldPrimaryKey();
                    valor = erro.getVo().getValorPrimaryKey().toString();
                } else if (erro.isCombo()) {
                    // Combo case: the value stays null and the JComboBox itself goes to the DAO.
                    // The column comes from the DataBaseField annotation on the field in error.
                    tabela = erro.getCampoEnotas().getBean().getClass().getAnnotation(DataBaseTable.class).value();
                    campoFilial = erro.getCampoEnotas().getBean().getFieldByColumnName("fil_codigo");
                    campoFilial.setAccessible(true);
                    filial = campoFilial.get(erro.getCampoEnotas().getBean()).toString();
                    coluna = erro.getCampoEnotas().getField().getAnnotation(DataBaseField.class).value();
                    combo = erro.getListaCombo();
                } else {
                    // Free-text case: the table, branch and column are looked up as in the combo
                    // case, but the value is the text typed into the correction field.
                    tabela = erro.getCampoEnotas().getBean().getClass().getAnnotation(DataBaseTable.class).value();
                    campoFilial = erro.getCampoEnotas().getBean().getFieldByColumnName("fil_codigo");
                    campoFilial.setAccessible(true);
                    filial = campoFilial.get(erro.getCampoEnotas().getBean()).toString();
                    coluna = erro.getCampoEnotas().getField().getAnnotation(DataBaseField.class).value();
                    valor = erro.getTextCorrecao().getText();
                }

                dao.salvar(st, erro, filial, tabela, coluna, valor, combo);
            }
            // Reached only when every error was handed to the DAO without an exception.
            Conexao.arquivaSQL();
        } catch (Exception e) {
            try{
                // Exceptions from anulaSQL are swallowed so that the original exception e is the
                // one rethrown.
                Conexao.anulaSQL();
            } catch (Exception ex) {
            }
            throw e;
        } finally {
            // Runs on success and on failure, so the statement obtained at the start is always
            // closed.
            Conexao.fecharStatement(st);
        }
        return true;
    }
}
