/*
 * Defines the three collection filter modes of the Salux screen. Each pairs the value that is
 * saved as a local parameter and handed to the data loader, the menu label, and the component name
 * that menu items are matched by.
 */
package evtevex.laboratorio.recepcao.coletar.salux;

public enum FiltroColetaSalux {
    TODAS("todas", "Todas", "itemFiltroColetaTodas"),
    EM_COLETA("emColeta", "Somente 'Em coleta'", "itemFiltroColetaEmColeta"),
    SEM_MARCACAO_COLETA("semMarcacaoColeta", "Sem marcação de coleta", "itemFiltroColetaSemMarcacaoColeta");

    private String valorFiltro;
    private String labelFiltro;
    private String nomeFiltro;

    FiltroColetaSalux(String valorFiltro, String labelFiltro, String nomeFiltro) {
        this.valorFiltro = valorFiltro;
        this.labelFiltro = labelFiltro;
        this.nomeFiltro = nomeFiltro;
    }

    public String getValorFiltro() {
        return valorFiltro;
    }

    public String getLabelFiltro() {
        return labelFiltro;
    }

    public String getNomeFiltro() {
        return nomeFiltro;
    }

    /**
     * Matching is case-insensitive. It returns null when no mode matches, including when the input
     * is null.
     */
    public static FiltroColetaSalux getFiltroColetaSaluxFromValorFiltro(String valorFiltro) {
        for (FiltroColetaSalux filtro : FiltroColetaSalux.values()) {
            if (filtro.getValorFiltro().equalsIgnoreCase(valorFiltro)) {
                return filtro;
            }
        }

        return null;
    }
}
