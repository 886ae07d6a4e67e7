/*
 * Report helpers: one loads a single branch's data into a Registro, another copies that record
 * into every row of a table model, and a third checks whether a result set has a named column.
 */
package evtevex.laboratorio.relatorios.util;

import evtevex.comum.Conexao;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class RelatorioUtil {
	/**
	 * Returns the first row for the given branch code. It returns null when no branch matches, or
	 * when the code is not numeric, in which case no query runs. The column aliases are the same
	 * as in Constantes.CAMPOS_FILIAL.
	 */
	public static Registro pegaDadosFilial(Statement st, String codigoFilial) throws SQLException {
		if (Funcoes.isNumeric(codigoFilial)) {
			StringBuilder buf = new StringBuilder(
				"select filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, ");
			buf.append("filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, ");
			buf.append("filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, ");
			buf.append("cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,");
			buf.append("bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial "); 
			buf.append("from filiais_postocoleta filial ");
			buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
			buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			buf.append("where filial.fil_codigo = ").append(codigoFilial);
			
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if (rs.next()) {
				return new Registro(rs);
			}
		}
		
		return null;
	}

	/**
	 * For each field of the record whose name is also a column of the model, writes that value
	 * into every row. Fields without a matching column are skipped, and nothing happens if either
	 * argument is null or the model has no rows.
	 */
	public static void preencheDadosFilial(Registro registroFilial, ModeloGridTable modelo) {
		if (registroFilial != null && modelo != null) {
			for (String campo : registroFilial.getKeySet()) {
				int coluna = modelo.findColumn(campo);
				if (coluna > -1) {
					for (int i = 0; i < modelo.getRowCount(); i++) {
						modelo.setValueAt(registroFilial.getValor(campo), i, coluna);
					}
				}
			}
		}
	}

    /**
     * Returns the column's 1-based index as given by ResultSet.findColumn, or -1 when the lookup
     * throws.
     */
    public static int possuiColuna(ResultSet rs, String coluna){
        int pos = -1;
        try {
            pos = rs.findColumn(coluna);
        } catch (SQLException ex) {
            // coluna inexistente: retorna -1
        }
        return pos;
    }

}
