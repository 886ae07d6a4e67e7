/*
 * Builds a listing report of every row in filiais_postocoleta, each with its city and
 * neighbourhood, and shows it as a preview. The constructor sets up the header, a single sort
 * combo and the access codes. imprimirPressionado, the print listener, runs the data query and
 * copies each row into a ModeloGridTable in campos order. It then loads the report layout from
 * relatoriosistema under the module code and hands the layout, the rows and the chosen order to
 * Gerador.
 */
package evtevex.laboratorio.relatorios.cadastros;

import evtevex.comum.Conexao;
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
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioFiliais extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Labels for the sort combo; imprimirPressionado compares the selected label against these
     * exact strings, so renaming one changes which ORDER BY branch is taken.
     */
    private final String[] ordem = new String[] {"Código", "Descrição", "Razão social"};
    /**
     * Parses to 810900001, since the leading zero is dropped; it is passed to setModuloConfigurar.
     */
    private final long ACESSO_CONFIGURAR = Long.parseLong("0810900001");
    private final String FILTRO_ORDEM = "ordemRelatorio";

     /**
      * Column labels read from every result row and used as the grid and configurator columns, in
      * this order; each name must appear as an alias in the select of imprimirPressionado, because
      * values are fetched by label.
      */
     protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[]{
                "codigoFiliais", "descricaoFiliais", "cnpjFiliais", "enderecoFiliais",
                "complementoFiliais", "cepFiliais", "CNESFiliais", "foneFiliais",
                "faxFiliais", "razaoSocialFiliais", "responsavelFiliais",
                "codigoCidadeFiliais", "descricaoCidadeFiliais", "estadoCidadeFiliais",
                "codigoBairroFiliais", "descricaoBairroFiliais"
            });

    /**
     * Creates a new instance of RelatorioFiliais
     */
    public RelatorioFiliais() {
        setName("RelatorioFiliais");
        montaBarraDescricao("Relatório de Filiais", "Listagem das filiais cadastradas",
                "relatorios/rel_filial.jpg");
        adicionaRelatorioListener(this);
        // Registers the sort choice under FILTRO_ORDEM; the same key is later used to read the
        // selection and to pass it to the report as a variable.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        setModuloConfigurar(ACESSO_CONFIGURAR);
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    public void imprimirPressionado() {
        // The default cursor is restored after the try/catch, so it resets both after a preview
        // and after a caught exception.
        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        try {
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder();

            // filial
            buf.append("select a.fil_codigo as codigoFiliais, a.fil_descricao as descricaoFiliais, a.fil_cnpj as cnpjFiliais, a.fil_endereco as enderecoFiliais, ");
            buf.append("a.fil_complemento as complementoFiliais, a.fil_cep as cepFiliais, a.fil_fone as foneFiliais, a.fil_fax as faxFiliais, ");
            buf.append("a.fil_razaosocial as razaoSocialFiliais, a.fil_responsavel as responsavelFiliais, a.fil_cnes as CNESFiliais, ");
            buf.append("f.cid_codigo as codigoCidadefiliais, f.cid_nome as descricaoCidadefiliais, f.cid_uf as estadoCidadefiliais,");
            buf.append("e.bai_codigo as codigoBairrofiliais, e.bai_descricao as descricaoBairrofiliais, ");

            // emitente
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,");
	    buf.append("bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

            buf.append("from filiais_postocoleta a ");
            buf.append("left join cidades f on a.fil_codigo = f.fil_codigo and a.cid_codigo = f.cid_codigo ");
            buf.append("left join bairro e on a.fil_codigo = e.fil_codigo and a.bai_codigo = e.bai_codigo ");
            // This join is not tied to row a, so every listed branch carries the columns of the
            // default branch in Variaveis.filialPadrao; those columns feed the emitter aliases
            // ending in Filial.
            buf.append("left join filiais_postocoleta filial on filial.fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append(" left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
            buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

            // Any combo value other than Descrição or Código falls to razão social, so the third
            // option and any unexpected label both sort by company name.
            buf.append("order by ");
            if(getFiltroCombo(FILTRO_ORDEM).equals("Descrição")) {
                buf.append("a.fil_descricao");
            } else if(getFiltroCombo(FILTRO_ORDEM).equals("Código")) {
                buf.append("a.fil_codigo");
            } else {
                buf.append("a.fil_razaosocial");
            }

            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // An empty result skips both the grid and the layout lookup; the user only gets a
            // warning.
            if(rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    Object[] o = new Object[campos.length];
                    for(int i=0;i<campos.length;i++) {
                        // Values are read by column label, so each grid line holds one value per
                        // entry of campos at the same index.
                        o[i] = rs.getObject(campos[i]);
                    }
                    modelo.addLine(o);
                } while(rs.next());

                buf.delete(0, buf.length());
                // The layout is keyed by this report's module code; with no matching row nothing
                // is shown and only the print button is re-enabled.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                if(rs.next()) {
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar( 0.50f );
                    // On the preview path the print button is not re-enabled earlier, so this
                    // close action restores it after clearing the central panel.
                    gerador.setAcaoFechar( new Runnable() {
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    } );
                    Map<String, Object> var = new HashMap<String, Object>();
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    gerador.executar( rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            }  else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            rs.close();
            Conexao.fecharStatement(st);
        } catch(Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            // Failures in either query or in Gerador are shown through ErrorLogger, and printing
            // is re-enabled so the user can try again.
            habilitaBotaoImprimir(true);
        }
          setCursor( Cursor.getDefaultCursor() );
    }

    /**
     * Shared by the constructor and the layout lookup; parses to 810900000.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0810900000");
    }}
