/*
 * Builds an agency listing report for the default branch in Variaveis.filialPadrao. The
 * constructor registers the screen as its own print listener and adds an ordering combo.
 * imprimirPressionado queries agencies joined with their bank and the branch's address data, and
 * copies each row into a grid model keyed by the names in campos. It then loads the report layout
 * stored under this module's code and shows it as an embedded preview in panelCentro. The print
 * button is re-enabled on each path that ends without a preview, and by the preview's close action
 * otherwise.
 */
package evtevex.laboratorio.relatorios.financeiro;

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

/**
 * Representa a tela de interface gráfica do relatório de agências.
 */
public class RelatorioAgencias extends FrmRelPadrao implements ImprimirRelatorioListener {
  // Opções do combo
  private final String[] ordem = {"Código", "Nome"};

  // Constantes do acesso ao módulo
  private final long ACESSO_CONFIGURAR = Long.parseLong("0840100301");

  // Constantes dos filtros
  private final String FILTRO_ORDEM = "ordemRelatorio";

  // Campos que serão buscados no banco de dados de acordo com o configurador
  protected final static String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"codigoAgencia", "descricaoAgencia", "codigoBanco", "descricaoBanco"});


  /**
   * Construtor da classe.
   */
  public RelatorioAgencias() {
    super();
    setName("RelatorioAgencias");
    montaBarraDescricao("Relatório de agências", "Listagem das agências cadastrados", "relatorios/rel_agencia.jpg");
    // Registering the screen as its own listener sends the base form's print action to
    // imprimirPressionado.
    adicionaRelatorioListener(this);

    // Initial index 0 selects "Código".
    adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

    setModuloConfigurar(ACESSO_CONFIGURAR);
    // This module code is also the rel_codigo used to fetch the layout when printing, so the two
    // must stay in step.
    setModuloAcesso(getModuloAcesso());
    setCamposConfigurador(campos);
  }


  /**
   * Implementação do evento.
   */
  public void imprimirPressionado() {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      Statement st = Conexao.getStatement();
      StringBuilder buf = new StringBuilder("select a.age_codigo as codigoAgencia, a.age_descricao as descricaoAgencia, ");
      buf.append("b.bac_codigo as codigoBanco, b.bac_descricao as descricaoBanco, ");
      buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
      buf.append("from agencia a ");
      // Left joins keep agencies that have no matching bank or branch rows; those columns come
      // back null instead of dropping the agency.
      buf.append(" left join banco b on a.fil_codigo = b.fil_codigo and ");
      buf.append(" a.bac_codigo = b.bac_codigo ");
       buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
      buf.append("where a.fil_codigo = ");
      buf.append(Variaveis.filialPadrao);      
      buf.append(" order by ");
      // Any label other than "Nome" sorts by agency code. Both orders put the bank code first, so
      // every agency of bank 1 is listed before bank 2, whatever its name.
      if (getFiltroCombo(FILTRO_ORDEM).equals("Nome"))
        buf.append("b.bac_codigo, a.age_descricao");
      else
        buf.append("b.bac_codigo, a.age_codigo");
      ResultSet rs = Conexao.executeQuery(st, buf.toString());
      // This first next() tests for an empty result and also moves to the first row, which is why
      // the loop below is a do-while; a plain while would skip that row.
      if (rs.next()) {
        // Obtém os dados do banco de dados
        ModeloGridTable modelo = new ModeloGridTable(campos);
        do {
          // A new array is built for each row and handed to the model as one line, in the same
          // column order as campos.
          Object o[] = new Object[campos.length];
          for (int i = 0; i < campos.length; i ++)
            o[i] = rs.getObject(campos[i]);
          modelo.addLine(o);
        } while(rs.next());
        // Obtém o relatório a ser concluído
        buf.delete(0, buf.length());
        buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
        buf.append(getModuloAcesso());
        rs = Conexao.executeQuery(st, buf.toString());
        // If no layout row exists for this module, nothing is shown and only the print button is
        // re-enabled.
        if (rs.next()) {
          // Chama o gerador de relatórios
          Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
          gerador.setPai(panelCentro);
          gerador.setPreVisualizar(true);
          gerador.setZoomPreVisualizar(0.5F);
          // Runs when the preview is closed: it clears the embedded preview, repaints, and lets
          // the user print again.
          gerador.setAcaoFechar(new Runnable() {
            public void run() {
             panelCentro.removeAll();
             panelCentro.repaint();
             habilitaBotaoImprimir(true);
            }
          });
          Map<String, Object> var = new HashMap<String, Object>();
          // The chosen order label is passed to the layout under the same key the combo uses.
          var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM)); // Define variáveis globais
          gerador.executar(rs.getString("rel_xml"), modelo, var);
          // Lays panelCentro out again so the component added by the generator becomes visible.
          panelCentro.revalidate();
        } else {
          habilitaBotaoImprimir(true);
        }
      } else {
        Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
        habilitaBotaoImprimir(true);
      }
      rs.close();
      Conexao.fecharStatement(st);
    } catch (Exception ex) {
      // Any failure, from SQL or from the generator, shows its message and stack trace and
      // re-enables printing; the cursor reset below runs on both paths.
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
      habilitaBotaoImprimir(true);
    }
    setCursor(Cursor.getDefaultCursor());
  }


  /**
   * Obtém o módulo deste relatório para acesso pelo gerenciador de recursos
   * do sistema.
   * @return Número do módulo deste relatório
   */
  public static long getModuloAcesso() {
    return Long.parseLong("0840100300");
  }

}
