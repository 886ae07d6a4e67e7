/*
 * Builds a daily stock-balance report for one branch and an optional set of materials, then shows
 * it in a print preview. When print is pressed, imprimirPressionado checks the filters and reads
 * the branch's materials. For each material it collects the last stored balance before the start
 * date and every stored balance in the period into DadosSaldoEstoque entries. Each entry adds the
 * pending entry and exit quantities up to its date. The entries are then flattened into a
 * ModeloGridTable whose columns are camposRelatorio, and handed to Gerador together with a layout
 * read from relatoriosistema. getValorMovimento runs only when "Somente com movimento" is checked,
 * and drops materials that had no entries or exits in the period.
 */
package evtevex.laboratorio.relatorios.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Report form that is also its own print listener, so all report work happens in
 * imprimirPressionado on the form's thread.
 */
public class RelatorioSaldoEstoque extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Filter keys, used both to register the filters in the constructor and as the parameter names
     * handed to the report generator.
     */
    private final String        FILTRO_DATAINICIAL                 = "filtroDataInicial",
                                FILTRO_DATAFINAL                   = "filtroDataFinal",
                                FILTRO_MATERIAL                    = "filtroMaterial",
                                FILTRO_FILIAL                      = "filtroFilial",
                                FILTRO_SOMENTE_COM_MOVIMENTACAO    = "filtroSomenteComMovimentacao";

    /**
     * Material and unit names must equal aliases in the material query, because the row-building
     * loop copies these columns by name from that result set.
     */
    private static final String camposMaterial[]                   = {
                                                                        "codigoMaterial",
                                                                        "descricaoMaterial" 
                                                                   };
    private static final String camposUnidadeMedia[]               = {
                                                                        "codigoUnidadeMedida",
                                                                        "descricaoUnidadeMedida" 
                                                                   };
    /**
     * Per-balance columns that the row-building loop fills from DadosSaldoEstoque, plus the three
     * valorFinal* columns that carry a value only on the last row of each material.
     */
    private static final String camposSaldo[]                      = {
                                                                        "dataSaldo",
                                                                        "saldoEstoque",
                                                                        "valorEntrada",
                                                                        "valorSaida",
                                                                        "saldoEstoqueDisponivel",
                                                                        "mensagemSaldo",
                                                                        "mensagemSaldoDisponivel",
                                                                        "valorPeps",
                                                                        "valorUeps",
                                                                        "valorCmc",
                                                                        "valorUnitarioCmc",
                                                                        "valorFinalPeps",
                                                                        "valorFinalUeps",
                                                                        "valorFinalCmc"
                                                                   };

    /**
     * Full column list: branch fields, then balance fields, then material and unit fields. It
     * defines the grid model's columns and is also handed to the configurator, so a name added
     * here needs a matching value in the row-building loop or it stays null.
     */
    private static final String         camposRelatorio[]          = ArraysUtil.concatenar( ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, 
                                                                                                                                          camposSaldo),
                                                                                            ArraysUtil.concatenar(camposMaterial, 
                                                                                                                  camposUnidadeMedia));
    /**
     * Scale applied to every numeric cell before it enters the grid, always with the rounding mode
     * from ParametrosGerais.
     */
    private final int           CASAS_MAIOR                        = 4;
    private final RoundingMode  ROUND                              = ParametrosGerais.getArredondamentoPrecoExame();

    /**
     * One report line for a material: either the last stored balance before the period
     * (isSaldoAnterior true) or a stored balance inside it. The constructor leaves saldoEstoque
     * and the two pending amounts at their zero defaults. imprimirPressionado sets them afterwards
     * from the lanctoestoque sums.
     */
    class DadosSaldoEstoque {
             private Date       data                  = null;
             /**
              * Defaults are zero at scale 4, so an entry whose pending sums are never set still
              * yields zero entry, exit and total columns rather than nulls.
              */
             private BigDecimal saldoEstoque          = BigDecimal.ZERO.setScale(4),
                                valorPeps             = BigDecimal.ZERO.setScale(4),
                                valorUeps             = BigDecimal.ZERO.setScale(4),
                                valorCmc              = BigDecimal.ZERO.setScale(4),
                                valorEntradaLiberar   = BigDecimal.ZERO.setScale(4),
                                valorSaidaLiberar     = BigDecimal.ZERO.setScale(4),
                                saldoEstoqueDisponivel = BigDecimal.ZERO.setScale(4);
             private boolean    isSaldoAnterior       = false;
             /**
              * Compared by value against materialAnterior when grouping rows, so the material code
              * is what splits the grid into per-material blocks.
              */
             private Integer    codigoMaterial        = -1;

             public Date getData() {
                 return this.data;
             }

             public void setData(Date data) {
                 this.data = data;
             }

             public BigDecimal getSaldoEstoque() {
                 return this.saldoEstoque;
             }

             public BigDecimal getValorPeps() {
                 return this.valorPeps;
             }

             public BigDecimal getValorUeps() {
                 return this.valorUeps;
             }

             public BigDecimal getValorCmc() {
                 return this.valorCmc;
             }

             public void setSaldoEstoque(BigDecimal saldoEstoque) {
                 this.saldoEstoque = saldoEstoque;
             }

             public BigDecimal getValorEntradaLiberar() {
                 return this.valorEntradaLiberar;
             }

             public void setValorEntradaLiberar(BigDecimal valorEntradaLiberar) {
                 this.valorEntradaLiberar = valorEntradaLiberar;
             }

             public BigDecimal getValorSaidaLiberar() {
                 return this.valorSaidaLiberar;
             }

             public void setValorSaidaLiberar(BigDecimal valorSaidaLiberar) {
                 this.valorSaidaLiberar = valorSaidaLiberar;
             }

             public BigDecimal getSaldoEstoqueDisponivel() {
                 return this.saldoEstoqueDisponivel;
             }

             public void setSaldoEstoqueDisponivel(BigDecimal saldoEstoqueDisponivel) {
                 this.saldoEstoqueDisponivel = saldoEstoqueDisponivel;
             }

             /**
              * Returns the isSaldoAnterior flag; the grid uses it to pick the "ESTOQUE ANTERIOR"
              * labels instead of "ESTOQUE".
              */
             public boolean isSaldoInicial() {
                 return this.isSaldoAnterior;
             }

             public Integer getCodigoMaterial() {
                 return this.codigoMaterial;
             }

             /**
              * Takes the stored balance as the available balance; saldoEstoque is derived later as
              * available plus pending entries minus pending exits.
              */
             public DadosSaldoEstoque(Integer codigoMaterial,
                                      Date data,
                                      BigDecimal saldoEstoqueDisponivel,
                                      BigDecimal valorPeps,
                                      BigDecimal valorUeps,
                                      BigDecimal valorCmc,
                                      boolean isSaldoAnterior) {
                 this.codigoMaterial = codigoMaterial;
                 this.data = data;
                 this.saldoEstoqueDisponivel = saldoEstoqueDisponivel;
                 this.valorPeps = valorPeps;
                 this.valorUeps = valorUeps;
                 this.valorCmc = valorCmc;
                 this.isSaldoAnterior = isSaldoAnterior;
             }
    }


    /**
     * Sets up the description bar, the filters and the module codes; no query runs until print is
     * pressed.
     */
    public RelatorioSaldoEstoque() {
        super();

        montaBarraDescricao("Relat\u00f3rio de saldo de estoque",
                            "Listagem di\u00e1ria do saldo de estoque de materiais",
                            "relatorios/rel_estoque_almoxarifado_rel_saldo_estoque.jpg");
        // Registers this form as its own print listener, so imprimirPressionado is the callback
        // for the print button.
        adicionaRelatorioListener(this);

        adicionaItemFiltro(FILTRO_FILIAL,
                           "Filial",
                           "filiais_postocoleta",
                           "",
                           1,
                           new String[]{ "fil_codigo", "fil_descricao" },
                           new String[]{ "C\u00f3digo", "Descri\u00e7\u00e3o" },
                           new int[]{ 70, 0 });

        // The material lookup is always limited to Variaveis.filialPadrao, whatever branch is
        // picked in the branch filter.
        adicionaItemFiltro(FILTRO_MATERIAL,
                           "Material",
                           "material",
                           "fil_codigo = "+Variaveis.filialPadrao,
                           1,
                           new String[]{ "mat_codigo", "mat_descricao" },
                           new String[]{ "C\u00f3digo", "Descri\u00e7\u00e3o" },
                           new int[]{ 70, 0 });

        // Only the start date is checked later; an empty end date leaves every period query
        // without an upper bound.
        adicionaFiltroData(FILTRO_DATAINICIAL,
                           "Data inicial:");
        adicionaFiltroData(FILTRO_DATAFINAL,
                           "Data final:");
        adicionaFiltroCheck(FILTRO_SOMENTE_COM_MOVIMENTACAO,
                            "Somente com movimento",
                            false);

        // Both module codes come from the static methods at the end of the class; the access code
        // is also the key of the report layout.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(camposRelatorio);
    }

    @Override
    public void imprimirPressionado() {
        // A null selection falls back to the default branch. Two or more selected branches stop
        // the report, because every query filters on a single fil_codigo.
        String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0),
                 material = null;
        String codigoFilial = null;

        if (filiais != null) {
            if (filiais.length > 1) {
                Funcoes.mensagem(this,
                                 "Apenas uma filial deve ser selecionada para o relat\u00f3rio",
                                 Funcoes.MENSAGEM_AVISO);
                // Early exits turn the print button back on so the user can correct the filters
                // and try again; they run before the wait cursor is set.
                habilitaBotaoImprimir(true);
                return;
            } else {
                codigoFilial = filiais[0];
            }
        } else {
            codigoFilial = Variaveis.filialPadrao;
        }

        // A null material selection means every material of the branch is reported.
        material = getSelecionadosFiltro(FILTRO_MATERIAL, 0);

        if (Funcoes.textoVazio(getFiltroData(FILTRO_DATAINICIAL))) {
            Funcoes.mensagem(this,
                             "Insira uma data inicial para o relat\u00f3rio",
                             Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
            return;
        }

        // When checked, materials without movement in the period are skipped entirely, and no
        // zeroed line is added for them.
        boolean somenteComMovimentacao = getFiltroCheck(FILTRO_SOMENTE_COM_MOVIMENTACAO);

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        ArrayList<DadosSaldoEstoque> listaSaldos = new ArrayList<DadosSaldoEstoque>();
        // Three statements are needed because JDBC closes a statement's open result set when it
        // runs another query. st3 keeps the material rows alive for the later rewind. st holds the
        // period balances being iterated. st2 runs the pending-sum query for each of those rows.
        Statement        st                      = Conexao.getStatement(),
                         st2                     = Conexao.getStatement(),
                         st3                     = Conexao.getStatement();
        StringBuilder    buf                     = new StringBuilder();

        buf.delete(0, buf.length());
        buf.append(" select a.mat_codigo as codigoMaterial, ");
        buf.append("        a.mat_descricao as descricaoMaterial, ");
        buf.append("        unm.unm_codigo  as codigoUnidadeMedida, ");
        buf.append("        unm.unm_descricao as descricaoUnidadeMedida, ");
        // Branch columns come from this material query, so every grid row takes its branch data
        // from the current row of rsFilialMaterial.
        buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
        buf.append(" from material a ");
        buf.append(" left join unidademedida unm on (a.fil_codigo = unm.fil_codigo and a.unm_codigo = unm.unm_codigo) ");
        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
        // Branch and material codes are appended as plain numbers, not as quoted literals.
        buf.append("  where a.fil_codigo = ").append(codigoFilial);
        if (material != null) {
            buf.append("    and a.mat_codigo IN (");
            // Joins the selected codes with commas; for example, {3, 7} becomes "IN (3, 7)".
            for (int i=0;i<material.length;i++) {
                if (i!=(material.length-1)) {
                    buf.append(material[i]).append(", ");
                } else {
                    buf.append(material[i]);
                }
            }
            buf.append(") ");
        }
        // Ordering by code makes the per-material entries in listaSaldos appear in the same order
        // as the material rows.
        buf.append(" order by a.mat_codigo ");

        // O resultset de materiais é percorrido de novo com beforeFirst() ao montar o relatório
        try {
            ResultSet rsFilialMaterial = Conexao.executeQuery(st3, buf.toString()),
                      rs               = null;

            // The first next() detects an empty material list; the do-while then processes that
            // same first row before advancing.
            if (rsFilialMaterial.next()) {
                Date       data = null, dataAnterior = null;
                BigDecimal valorEntradaLiberar = BigDecimal.ZERO, valorSaidaLiberar = BigDecimal.ZERO;
                DadosSaldoEstoque dados = null;

                do {
                    BigDecimal[] valores = null;

                    // When the checkbox is clear, short-circuit evaluation skips
                    // getValorMovimento. Otherwise the material passes only if entries (index 0)
                    // or exits (index 1) in the period are non-zero, with a null end date when the
                    // end filter is empty.
                    if ((!somenteComMovimentacao) ||
                        ((valores = getValorMovimento(codigoFilial,
                                                      (Integer)rsFilialMaterial.getInt("codigoMaterial"),
                                                      Funcoes.getData("dd/MM/yyyy", getFiltroData(FILTRO_DATAINICIAL)),
                                                      ( ! Funcoes.textoVazio(getFiltroData(FILTRO_DATAFINAL)) ?
                                                              Funcoes.getData("dd/MM/yyyy", getFiltroData(FILTRO_DATAFINAL)) :
                                                              null) ))[0].compareTo(BigDecimal.ZERO) != 0 ||
                          valores[1].compareTo(BigDecimal.ZERO) != 0)) {
                        // Records whether this material produced any entry, which decides whether
                        // the zeroed placeholder is added.
                        boolean inseriu = false;
                        // Limpando as variáveis
                        dataAnterior = null;
                        // Reset for each material so a previous material's prior date, pending
                        // sums or entry cannot leak into this one.
                        valorEntradaLiberar = BigDecimal.ZERO;
                        valorSaidaLiberar = BigDecimal.ZERO;
                        dados = null;

                        // Buscando a ultima data de saldo anterior ao periodo que sera demonstrado
                        StringBuilder bufAnterior = new StringBuilder();
                        bufAnterior.append(" select sde.sde_data \tas dataAnterior ");
                        bufAnterior.append("       ,sde.sde_saldo \tas estoqueDisponivelAnterior ");
                        bufAnterior.append("       ,COALESCE(sde.sde_totalpeps, 0) as valorPeps ");
                        bufAnterior.append("       ,COALESCE(sde.sde_totalueps, 0) as valorUeps ");
                        bufAnterior.append("       ,COALESCE(sde.sde_totalcmc, 0) as valorCmc ");
                        bufAnterior.append("   from saldoestoque sde ");
                        bufAnterior.append("  where sde.fil_codigo = ").append(codigoFilial);
                        bufAnterior.append("    and sde.sde_data < '").append(Funcoes.formataData("yyyy-MM-dd",getFiltroData(FILTRO_DATAINICIAL))).append("' ");
                        bufAnterior.append("    and sde.mat_codigo = ").append((Integer)rsFilialMaterial.getInt("codigoMaterial"));
                        // Descending order makes the first row the latest balance before the start
                        // date; only that row is read.
                        bufAnterior.append("  order by sde.sde_data desc ");

                        rs = Conexao.executeQuery(st, bufAnterior.toString());
                        // dataAnterior becomes the lower bound of the pending-launch window used
                        // by every period balance below.
                        if (rs.next()) {     // Considerando saldo anterior
                            dataAnterior = rs.getDate("dataAnterior");
                            dados = new DadosSaldoEstoque((Integer)rsFilialMaterial.getInt("codigoMaterial"),
                                                          dataAnterior,
                                                          rs.getBigDecimal("estoqueDisponivelAnterior"),
                                                          rs.getBigDecimal("valorPeps"),
                                                          rs.getBigDecimal("valorUeps"),
                                                          rs.getBigDecimal("valorCmc"),
                                                          true);
                        } else {     // Garantindo que não vai pegar saldo dos lancamentos do periodo pedido, se não tiver o saldo do periodo anterior
                            dataAnterior = Funcoes.getData("dd/MM/yyyy", getFiltroData(FILTRO_DATAINICIAL));
                            // For a start day D this gives D−1, so the later window ">
                            // dataAnterior" begins on D itself.
                            dataAnterior = Funcoes.subtraiDias(dataAnterior, 1);
                        }

                        // Se encontrou o ultimo saldo anterior, insere-o no relatório como o primeiro item, somando o que há a liberar até a data dele
                        if (dados != null) {
                            bufAnterior.delete(0, bufAnterior.length());
                            bufAnterior.append(" select SUM(CASE WHEN lce.lce_tipo = '").append("S").append("' THEN lce.lce_quantidade ELSE 0 END) as valorSaidaLiberar, ");
                            bufAnterior.append("        SUM(CASE WHEN lce.lce_tipo = '").append("E").append("' THEN lce.lce_quantidade ELSE 0 END) as valorEntradaLiberar ");
                            bufAnterior.append("   from lanctoestoque lce ");
                            bufAnterior.append("  where lce.fil_codigo = ").append(codigoFilial);
                            bufAnterior.append("    and lce.mat_codigo = ").append((Integer)rsFilialMaterial.getInt("codigoMaterial"));
                            bufAnterior.append("    and lce.lce_situacao = '").append("A").append("' ");
                            // For the prior balance, pending launches are summed from the
                            // beginning up to its date, with no lower bound.
                            bufAnterior.append("    and lce.lce_datahora <= '").append(Funcoes.formataData("yyyy-MM-dd", dataAnterior)).append("' ");

                            rs = Conexao.executeQuery(st, bufAnterior.toString());
                            if (rs.next()) {
                                // SUM returns null when no launch matches, so null is turned into
                                // zero before adding.
                                valorEntradaLiberar = valorEntradaLiberar.add((rs.getBigDecimal("valorEntradaLiberar") == null ? BigDecimal.ZERO : rs.getBigDecimal("valorEntradaLiberar")));
                                valorSaidaLiberar = valorSaidaLiberar.add((rs.getBigDecimal("valorSaidaLiberar") == null ? BigDecimal.ZERO : rs.getBigDecimal("valorSaidaLiberar")));
                                dados.setValorEntradaLiberar(valorEntradaLiberar);
                                dados.setValorSaidaLiberar(valorSaidaLiberar);
                                // Total stock is available plus pending entries minus pending
                                // exits; for example, 10 + 3 − 1 = 12.
                                dados.setSaldoEstoque(dados.getSaldoEstoqueDisponivel().add(dados.getValorEntradaLiberar()).subtract(dados.getValorSaidaLiberar()));
                            } else {
                                dados.setSaldoEstoqueDisponivel(dados.getSaldoEstoque());
                            }

                            listaSaldos.add(dados);
                            inseriu = true;
                        }

                        // Buscando os saldos de estoque do periodo e, para cada um, o que há a liberar entre a data anterior e a data do saldo
                        buf.setLength(0);
                        buf.append(" select sde.sde_data\tas dataSaldo ");
                        buf.append("       ,sde.sde_saldo \tas estoqueDisponivel ");
                        buf.append("       ,COALESCE(sde.sde_totalpeps, 0) as valorPeps ");
                        buf.append("       ,COALESCE(sde.sde_totalueps, 0) as valorUeps ");
                        buf.append("       ,COALESCE(sde.sde_totalcmc, 0) as valorCmc ");
                        buf.append("   from saldoestoque sde ");
                        buf.append("  where sde.fil_codigo = ").append(codigoFilial);
                        buf.append("    and sde.mat_codigo = ").append((Integer)rsFilialMaterial.getInt("codigoMaterial"));
                        buf.append("    and sde.sde_data >= '").append(Funcoes.formataData("yyyy-MM-dd",getFiltroData(FILTRO_DATAINICIAL))).append("' ");
                        if (! Funcoes.textoVazio(getFiltroData(FILTRO_DATAFINAL))) {
                            buf.append("    and sde.sde_data <= '").append(Funcoes.formataData("yyyy-MM-dd",getFiltroData(FILTRO_DATAFINAL))).append("' ");
                        }
                        buf.append("  order by sde.sde_data ");

                        // Stored balances inside the period, oldest first, one report line each.
                        rs = Conexao.executeQuery(st, buf.toString());
                        while (rs.next()) {
                            data = rs.getDate("dataSaldo");
                            dados = new DadosSaldoEstoque((Integer)rsFilialMaterial.getInt("codigoMaterial"),
                                                          data,
                                                          rs.getBigDecimal("estoqueDisponivel"),
                                                          rs.getBigDecimal("valorPeps"),
                                                          rs.getBigDecimal("valorUeps"),
                                                          rs.getBigDecimal("valorCmc"),
                                                          false);
                            buf.delete(0, buf.length());
                            buf.append(" select SUM(CASE WHEN lce.lce_tipo = '").append("S").append("' THEN lce.lce_quantidade ELSE 0 END) as valorSaidaLiberar, ");
                            buf.append("        SUM(CASE WHEN lce.lce_tipo = '").append("E").append("' THEN lce.lce_quantidade ELSE 0 END) as valorEntradaLiberar ");
                            buf.append("   from lanctoestoque lce ");
                            buf.append("  where lce.fil_codigo = ").append(codigoFilial);
                            buf.append("    and lce.mat_codigo = ").append((Integer)rsFilialMaterial.getInt("codigoMaterial"));
                            buf.append("    and lce.lce_situacao = '").append("A").append("' ");
                            // The lower bound stays at dataAnterior for every row of this loop;
                            // the upper bound is each row's own date.
                            buf.append("    and lce.lce_datahora > '").append(Funcoes.formataData("yyyy-MM-dd", dataAnterior)).append("' ");
                            buf.append("    and lce.lce_datahora <= '").append(Funcoes.formataData("yyyy-MM-dd", dados.getData())).append("' ");

                            // Runs on st2 so that rs, which is still being iterated on st, stays
                            // open.
                            ResultSet rsLiberar = Conexao.executeQuery(st2, buf.toString());
                            if (rsLiberar.next()) {
                                // Null sums become zero. Unlike the prior-balance branch, these
                                // values replace the variables rather than being added to them.
                                valorEntradaLiberar = (rsLiberar.getBigDecimal("valorEntradaLiberar") == null ? BigDecimal.ZERO : rsLiberar.getBigDecimal("valorEntradaLiberar"));
                                valorSaidaLiberar = (rsLiberar.getBigDecimal("valorSaidaLiberar") == null ? BigDecimal.ZERO : rsLiberar.getBigDecimal("valorSaidaLiberar"));
                                dados.setValorEntradaLiberar(valorEntradaLiberar);
                                dados.setValorSaidaLiberar(valorSaidaLiberar);
                                dados.setSaldoEstoque(dados.getSaldoEstoqueDisponivel().add(dados.getValorEntradaLiberar()).subtract(dados.getValorSaidaLiberar()));
                                dados.setSaldoEstoqueDisponivel(dados.getSaldoEstoqueDisponivel());
                            } else {
                                // Without a pending-sum row, total stock equals the stored
                                // available balance.
                                dados.setSaldoEstoque(dados.getSaldoEstoqueDisponivel());
                            }

                            listaSaldos.add(dados);
                            inseriu = true;
                        }

                        // Se não encontrou nenhum saldo anterior nem no periodo pedido, insere o saldo zerado, a menos que seja só com movimentacao
                        if (!inseriu && !somenteComMovimentacao) {
                            dados = new DadosSaldoEstoque((Integer)rsFilialMaterial.getInt("codigoMaterial"),
                                                          null,
                                                          BigDecimal.ZERO,
                                                          BigDecimal.ZERO,
                                                          BigDecimal.ZERO,
                                                          BigDecimal.ZERO,
                                                          false);
                            listaSaldos.add(dados);
                        }
                    } // fim if
                } while (rsFilialMaterial.next());

                // Setando listaSaldos para o modelo para criar o relatório
                ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);
                // Starting at −1 makes the first entry always open a new material block and
                // position the material cursor.
                int             materialAnterior = -1;  
                Object[]        linha = null;

                for(int i=0;i<listaSaldos.size();i++) {
                    linha = new Object[camposRelatorio.length];

                    // A change of material closes the previous block. Its last row gets its own
                    // Peps, Ueps and Cmc values copied into the valorFinal* columns. Then
                    // rsFilialMaterial is rewound to the row of the new material, so the branch,
                    // material and unit columns below are read from the right row.
                    if (listaSaldos.get(i).getCodigoMaterial()!=materialAnterior) {
                        if (i>0) {
                            modelo.setValueAt(modelo.getValueAt(modelo.getRowCount()-1, modelo.findColumn("valorPeps")), modelo.getRowCount()-1, modelo.findColumn("valorFinalPeps"));
                            modelo.setValueAt(modelo.getValueAt(modelo.getRowCount()-1, modelo.findColumn("valorUeps")), modelo.getRowCount()-1, modelo.findColumn("valorFinalUeps"));
                            modelo.setValueAt(modelo.getValueAt(modelo.getRowCount()-1, modelo.findColumn("valorCmc")), modelo.getRowCount()-1, modelo.findColumn("valorFinalCmc"));
                        }

                        rsFilialMaterial.beforeFirst();
                        while (rsFilialMaterial.next()) {
                            materialAnterior = (Integer)rsFilialMaterial.getInt("codigoMaterial");

                            if (materialAnterior==listaSaldos.get(i).getCodigoMaterial()) {
                                break;
                            }
                        }
                    } else {
                        // Same material as the previous row, so that row is not the last of its
                        // block and its final values are set to zero. For entries A, B of material
                        // 5 and C of material 7: A gets zeros, B gets its own values, and C gets
                        // its own values as the last entry overall.
                        modelo.setValueAt(BigDecimal.ZERO.setScale(CASAS_MAIOR, ROUND), modelo.getRowCount()-1, modelo.findColumn("valorFinalPeps"));
                        modelo.setValueAt(BigDecimal.ZERO.setScale(CASAS_MAIOR, ROUND), modelo.getRowCount()-1, modelo.findColumn("valorFinalUeps"));
                        modelo.setValueAt(BigDecimal.ZERO.setScale(CASAS_MAIOR, ROUND), modelo.getRowCount()-1, modelo.findColumn("valorFinalCmc"));
                    }

                    dados = listaSaldos.get(i);
                    linha[modelo.findColumn("dataSaldo")] = dados.getData();
                    linha[modelo.findColumn("saldoEstoque")] = dados.getSaldoEstoque().setScale(CASAS_MAIOR, ROUND);
                    linha[modelo.findColumn("valorPeps")] = dados.getValorPeps().setScale(CASAS_MAIOR, ROUND);
                    linha[modelo.findColumn("valorUeps")] = dados.getValorUeps().setScale(CASAS_MAIOR, ROUND);
                    linha[modelo.findColumn("valorCmc")] = dados.getValorCmc().setScale(CASAS_MAIOR, ROUND);
                    linha[modelo.findColumn("valorEntrada")] = dados.getValorEntradaLiberar().setScale(CASAS_MAIOR, ROUND);
                    linha[modelo.findColumn("valorSaida")] = dados.getValorSaidaLiberar().setScale(CASAS_MAIOR, ROUND);
                    linha[modelo.findColumn("saldoEstoqueDisponivel")] = dados.getSaldoEstoqueDisponivel().setScale(CASAS_MAIOR, ROUND);

                    // A zero available balance would make divide throw, so the unit CMC is shown
                    // as zero instead.
                    if (dados.getSaldoEstoqueDisponivel().compareTo(BigDecimal.ZERO) == 0) {
                        linha[modelo.findColumn("valorUnitarioCmc")] = BigDecimal.ZERO.setScale(CASAS_MAIOR, ROUND);
                    } else {
                        // The unit value is total CMC over available stock; for example, 100.0000
                        // / 8 gives 12.5000.
                        linha[modelo.findColumn("valorUnitarioCmc")] = dados.getValorCmc().divide(dados.getSaldoEstoqueDisponivel(), ROUND).setScale(CASAS_MAIOR, ROUND);
                    }

                    linha[modelo.findColumn("mensagemSaldo")] = (dados.isSaldoInicial() ? "ESTOQUE ANTERIOR" : "ESTOQUE");
                    linha[modelo.findColumn("mensagemSaldoDisponivel")] = (dados.isSaldoInicial() ? "ESTOQUE ANTERIOR TOTAL" : "ESTOQUE TOTAL");

                    // Reads from whichever material row the cursor was left on by the
                    // rewind-and-scan above.
                    for (int j=0;j<Constantes.CAMPOS_FILIAL.length;j++) {
                        linha[modelo.findColumn(Constantes.CAMPOS_FILIAL[j])] = rsFilialMaterial.getObject(Constantes.CAMPOS_FILIAL[j]);
                    }

                    for (int j=0;j<camposMaterial.length;j++) {
                        linha[modelo.findColumn(camposMaterial[j])] = rsFilialMaterial.getObject(camposMaterial[j]);
                    }
                    for (int j=0;j<camposUnidadeMedia.length;j++) {
                        linha[modelo.findColumn(camposUnidadeMedia[j])] = rsFilialMaterial.getObject(camposUnidadeMedia[j]);
                    }

                    // The last entry has no following material change to close its block, so it
                    // copies its own values into the final columns here.
                    if (i==(listaSaldos.size()-1)) {
                        linha[modelo.findColumn("valorFinalPeps")] = linha[modelo.findColumn("valorPeps")];
                        linha[modelo.findColumn("valorFinalUeps")] = linha[modelo.findColumn("valorUeps")];
                        linha[modelo.findColumn("valorFinalCmc")] = linha[modelo.findColumn("valorCmc")];
                    }

                    modelo.addLine(linha);
                }

                buf.delete(0, buf.length());
                // The report layout is keyed by the access module code.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                // The preview opens only when a layout exists and at least one row was built;
                // otherwise the same "no data" warning is shown.
                if (rs.next() && modelo.getRowCount()>0) {
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar((float)1);
                    // After a successful preview, the print button is turned back on only when the
                    // preview is closed, which also clears the panel.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // Parameters for the layout: the raw date texts, "Sim"/"Não" for the checkbox,
                    // the chosen branch code and the selected material codes.
                    Map<String, Object> parametros = new HashMap<String, Object>();
                    parametros.put(FILTRO_DATAINICIAL, getFiltroData(FILTRO_DATAINICIAL));
                    parametros.put(FILTRO_DATAFINAL, getFiltroData(FILTRO_DATAFINAL));
                    parametros.put(FILTRO_SOMENTE_COM_MOVIMENTACAO, (getFiltroCheck(FILTRO_SOMENTE_COM_MOVIMENTACAO)?"Sim":"N\u00e3o"));
                    parametros.put(FILTRO_FILIAL, codigoFilial);
                    buf.delete(0, buf.length());
                    // Joins the material codes with ", "; with no selection the parameter is an
                    // empty string.
                    if (material!=null) {
                        for(int i=0;i<material.length;i++) {
                            buf.append(material[i]);
                            if (i<(material.length-1)) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_MATERIAL, buf.toString());

                    gerador.executar(rs.getString("rel_xml"),
                                     modelo,
                                     parametros);
                    panelCentro.revalidate();
                } else {
                    Funcoes.mensagem(this,
                                     "N\u00e3o h\u00e1 dados para imprimir.",
                                     Funcoes.MENSAGEM_AVISO);
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this,
                                 "N\u00e3o h\u00e1 dados para imprimir.",
                                 Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
        }
        catch (Exception ex) {
            // Any failure, including SQL errors, is shown to the user and the print button is
            // turned back on.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        } finally {
            if (st != null) {
                // Closes all three statements in one call, whether the report succeeded or failed.
                Conexao.fecharStatement(st, st2, st3);
            }
        }

        // Runs after both the normal path and the catch block, so the wait cursor does not stay
        // on.
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Retorna o código do modulo que utilizara esta classe
     *
     * @return <code>long</code>
     */
    public static long getModuloAcesso() {
        // Long.parseLong drops the leading zero, so this returns 801000300.
        return Long.parseLong("0801000300");
    }

    /**
     * Retorna o código do modulo Configurar que utilizara esta classe
     *
     * @return <code>long</code>
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0801000301");
    }

    /**
     * Retorna qual foi o valor movimentado no material
     *
     * @param filial <code>String</code>
     * @param codigoMaterial <code>Integer</code>
     * @param dataInicial <code>Date</code>
     * @param dataFinal <code>Date</code>
     * @return <code>BigDecimal[]</code>
     */
    private BigDecimal[] getValorMovimento(String filial,
                                           Integer codigoMaterial,
                                           Date dataInicial,
                                           Date dataFinal) throws SQLException {
        // Totals the entry and exit quantities of one material in one branch. It counts only
        // launches in situation 'O', a different situation from the 'A' used by the pending sums
        // in imprimirPressionado. Dates are compared after truncating to the day, so both bounds
        // are inclusive whole days, and a null bound is left out of the query.
        StringBuilder buf = new StringBuilder();

        // COALESCE turns an empty SUM into zero, so the caller's compareTo never sees null when
        // the row exists.
        buf.append(" select COALESCE(SUM(CASE WHEN lce.lce_tipo = '").append("E").append("' THEN lce.lce_quantidade ELSE 0 END), 0) as entradas, ");
        buf.append("        COALESCE(SUM(CASE WHEN lce.lce_tipo = '").append("S").append("' THEN lce.lce_quantidade ELSE 0 END), 0) as saidas ");
        buf.append("   from lanctoestoque lce ");
        buf.append("  where lce.fil_codigo = ").append(filial);
        buf.append("    and lce.mat_codigo = ").append(codigoMaterial);
        buf.append("    and lce.lce_situacao = '").append("O").append("' ");
        if (dataInicial != null) {
            buf.append("    and date_trunc('day', lce.lce_datahora) >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");
        }
        if (dataFinal != null) {
            buf.append("    and date_trunc('day', lce.lce_datahora) <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("' ");
        }
        // Uses its own statement because the caller's statements hold open result sets.
        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, buf.toString());

        try {
            if (rs.next()) {
                // Entries are index 0 and exits index 1, the order the caller's filter test relies
                // on. The array is built before the finally block closes the statement.
                return new BigDecimal[] { rs.getBigDecimal("entradas"), rs.getBigDecimal("saidas") };
            }
        } finally {
            st.close();
        }

        // Reached only if the aggregate returns no row.
        return null;
    }

}
