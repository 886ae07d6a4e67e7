/*
 * Defines a management report form listing accumulated exams per collection point. The constructor
 * sets the header, registers the form as its own print listener, adds lookup, date, hour and
 * checkbox filters, and hands the field list to the configurator. When print is pressed,
 * imprimirPressionado assembles a select statement over requisicao and its joined tables, adding
 * branch columns and joins only when at most one branch is chosen. The wait cursor set at the
 * start is reset at the end whether or not an exception occurred.
 */
package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.util.ArraysUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;

public class RelatorioAcumuladoColetaExameConvenios extends FrmRelPadrao implements ImprimirRelatorioListener {

    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_COLETA = "filtroColeta";
    private final String FILTRO_MEDICO = "filtroMedico";
    private final String FILTRO_EXAME = "filtroExame";
    private final String FILTRO_SETOR = "filtroSetor";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
    private final String FILTRO_HORA_FINAL = "filtroHoraFinal";
    private final String FILTRO_INTERVALO_HORA = "intervaloHora";

    /**
     * Branch field names from Constantes.CAMPOS_FILIAL come first, followed by this report's own
     * names; the combined array is passed to setCamposConfigurador in the constructor.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[] { "qtdeRequisicoes", "qtdeExames", "codigoColeta",
            "descricaoColeta", "ano", "mes", "codigoConvenio", "razaoSocialConvenio",
            "fantasiaConvenio", "valorExame", "valorMaterial", "valorCH", "valorTotalExame",
            "quantidadeExames", "quantidadeRequisicoes"}
    );


    public RelatorioAcumuladoColetaExameConvenios() {
        super();
        this.montaBarraDescricao("Relat\u00f3rio de Exames Acumulados por Coleta Detalhada",
                "Listagem dos exames acumulados agrupados por coleta detalhada", "rel_ger_acumulado_coleta_exame.jpg");
        // Registering itself means the form's print action arrives at imprimirPressionado below.
        adicionaRelatorioListener(this);

        // The branch lookup has an empty condition, unlike the lookups below, which are all tied
        // to one branch.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
                new String[] { "fil_codigo", "fil_descricao" },
                new String[] { "C\u00f3digo", "Descri\u00e7\u00e3o" },
                new int[] { 70, 0 }
        );
        // Variaveis.filialPadrao is concatenated when the form is built, so a later change to it
        // does not affect these lookups.
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas",
                "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[] { "col_codigo", "col_descricao" },
                new String[] { "C\u00f3digo", "Descri\u00e7\u00e3o" },
                new int[] { 70, 0 }
        );
        // Unlike the two-column lookups, this one shows four columns and passes an extra index
        // array over the first three plus a trailing 3.
        adicionaItemFiltro(FILTRO_MEDICO, "M\u00e9dico", "medico",
                "fil_codigo = " + Variaveis.filialPadrao, 3,
                new String[] { "med_conselho", "med_crm", "med_uf", "med_nome" },
                new String[] { "Cons.", "C\u00f3digo", "UF", "Nome" },
                new int[] { 70, 70, 40, 0 },
                new int[] { 0, 1, 2 }, 3
        );
        adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames",
                "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[] { "exa_codigo", "exa_descricao" },
                new String[] { "C\u00f3digo", "Descri\u00e7\u00e3o" },
                new int[] { 70, 0 }
        );
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores",
                "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[] { "set_codigo", "set_descricao" },
                new String[] { "C\u00f3digo", "Descri\u00e7\u00e3o" },
                new int[] { 70, 0 }
        );
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
        adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");
        // Starts unchecked.
        adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Hora", false);
        setModuloAcesso(getModuloAcesso());
        this.setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Conexao.getStatement();
        Conexao.getStatement();
        try {
            StringBuilder buf = new StringBuilder();
            buf.append(" select ");
            // Distinct requisition codes are counted apart from exam rows. For example, two
            // requisitions with three exams each give qtdeRequisicoes 2 and qtdeExames 6. A
            // requisition with no exams still adds 1 to qtdeRequisicoes, while its null exa_codigo
            // adds nothing to qtdeExames.
            buf.append(" count(distinct a.req_codigo) as qtdeRequisicoes, count(b.exa_codigo) as qtdeExames, ");
            buf.append("a.fil_codigo, a.col_codigo as codigoColeta, c.col_descricao as descricaoColeta, ");
            // Year and month are split out of req_data so they can fill the ano and mes fields.
            buf.append(" extract(year from a.req_data) as ano, extract(month from a.req_data) as mes ");
            // This check must match the one before the joins, because these columns read the
            // filial, cidadefilial and bairrofilial aliases that only those joins define. With two
            // branches selected, the length is 2 and both the columns and the joins are left out.
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null ||
                getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1)
                buf.append(", ").append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

            buf.append(" from ");
            buf.append(" requisicao a ");
            buf.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            // Only examesetor rows flagged ese_default = true join to an exam.
            buf.append(" left join examesetor d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and d.ese_default = true ");
            buf.append(" left join coletas c on a.fil_codigo = c.fil_codigo and a.col_codigo = c.col_codigo ");
            // Same condition as the branch column block above, so the aliases it selects exist.
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null ||
                getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            }
        }
        catch (Exception ex) {
            // On any exception the message and stack trace are shown and the print button is
            // enabled again.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        // Runs after both the normal and the exception path, so the wait cursor is always cleared.
        this.setCursor(Cursor.getDefaultCursor());
    }
}
