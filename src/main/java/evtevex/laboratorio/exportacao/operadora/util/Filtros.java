/*
 * Groups six CheckItemFiltro filters and one JComboBox into a single holder with public fields.
 * The buscarRegistros implementations pass it as one argument to their DAO, which hands it on to
 * the inherited getSqlConsulta when it builds the log query.
 */
package evtevex.laboratorio.exportacao.operadora.util;

import evtevex.util.CheckItemFiltro;

import javax.swing.JComboBox;

public class Filtros {
    public CheckItemFiltro itemRequisicao;
    public CheckItemFiltro itemPaciente;
    public CheckItemFiltro itemFilial;
    public CheckItemFiltro itemConvenio;
    public CheckItemFiltro itemSituacao;
    public CheckItemFiltro itemExame;
    public JComboBox itemExibirExportado;
    
    /**
     * Stores the references exactly as given, with no copying and no null checks.
     */
    public Filtros(CheckItemFiltro itemRequisicao, CheckItemFiltro itemPaciente, CheckItemFiltro itemFilial, CheckItemFiltro itemConvenio, CheckItemFiltro itemSituacao, CheckItemFiltro itemExame, JComboBox itemExibirExportado) {
        this.itemRequisicao = itemRequisicao;
        this.itemPaciente = itemPaciente;
        this.itemFilial = itemFilial;
        this.itemConvenio = itemConvenio;
        this.itemSituacao = itemSituacao;
        this.itemExame = itemExame;
        this.itemExibirExportado = itemExibirExportado;
    }
}
