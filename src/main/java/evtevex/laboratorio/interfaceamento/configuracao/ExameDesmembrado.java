/*
 * Holds the key and status values of one row of interfaceexamerequisicaodesm and writes that row
 * with SQL text built from those values. Callers fill the public fields first. They then call
 * deleteExame to remove the matching row, or insertExame to write it again under another interface
 * code. Both methods run through the caller's Statement and pass fil_codigo to Conexao.execute.
 */
package evtevex.laboratorio.interfaceamento.configuracao;

import evtevex.comum.Conexao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

class ExameDesmembrado {

    /**
     * Values go into the SQL as written. exa_codigo and exa_kodigo are wrapped in quotes as text,
     * and every other field is appended bare, so it must hold numeric text. A null field is
     * appended as the word null.
     */
    public String fil_codigo;
    public String int_codigo;
    public String exa_codigo;
    public String mco_codigo;
    public String req_codigo;
    public String rec_codigo;
    public String exa_kodigo;
    public String mco_kodigo;
    public String erd_situacao;
    public String rec_kodigo;

    public void deleteExame(Statement st) throws SQLException {
        StringBuilder sql = new StringBuilder();
        // The condition matches on eight key columns; erd_situacao and rec_kodigo are not part of
        // it.
        sql.append("delete from interfaceexamerequisicaodesm where fil_codigo = ").append(fil_codigo);
        sql.append(" and int_codigo = ").append(int_codigo);
        sql.append(" and exa_codigo = '").append(exa_codigo).append("'");
        sql.append(" and mco_codigo = ").append(mco_codigo);
        sql.append(" and req_codigo = ").append(req_codigo);
        sql.append(" and rec_codigo = ").append(rec_codigo);
        sql.append(" and exa_kodigo = '").append(exa_kodigo).append("'");
        sql.append(" and mco_kodigo = ").append(mco_kodigo);
        Conexao.execute(fil_codigo, st, sql.toString());
    }

    /**
     * Writes the row under novo_int_codigo only when a header row already exists in
     * interfaceexamerequisicao with that interface, requisition, recipient, exam and material.
     * Otherwise it returns without writing and without an error.
     */
    public void insertExame(Statement st, String novo_int_codigo) throws SQLException {
        StringBuilder sql = new StringBuilder();
        // Verificar se o cabeçalho já existe
        sql.append("select int_codigo from interfaceexamerequisicao where ");
        sql.append("fil_codigo = ").append(fil_codigo);
        sql.append(" and int_codigo = ").append(novo_int_codigo);
        sql.append(" and req_codigo = ").append(req_codigo);
        sql.append(" and rec_codigo = ").append(rec_codigo);
        sql.append(" and exa_codigo = '").append(exa_codigo).append("'");
        sql.append(" and mco_codigo = ").append(mco_codigo);
        ResultSet rs = Conexao.executeQuery(st, sql);
        if (rs.next()) {
            // O itens só será gravado se a requisição existir.
            sql.delete(0, sql.length());
            sql.append("insert into interfaceexamerequisicaodesm ");
            sql.append("(fil_codigo, int_codigo, exa_codigo, mco_codigo, req_codigo, rec_codigo, exa_kodigo, mco_kodigo, erd_situacao, rec_kodigo) values (");
            sql.append(fil_codigo).append(", ");
            // The new interface code takes the place of the int_codigo field, which this method
            // does not read.
            sql.append(novo_int_codigo).append(", ");
            sql.append("'").append(exa_codigo).append("',");
            sql.append(mco_codigo).append(", ");
            sql.append(req_codigo).append(", ");
            sql.append(rec_codigo).append(", ");
            sql.append("'").append(exa_kodigo).append("',");
            sql.append(mco_kodigo).append(", ");
            sql.append(erd_situacao).append(", ");
            sql.append(rec_kodigo).append(")");


            Conexao.execute(fil_codigo, st, sql.toString());
        }
    }
}
