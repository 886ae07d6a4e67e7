package evtevex.laboratorio.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.recepcao.util.DadosGuiaPorExame;
import evtevex.laboratorio.recepcao.util.PacoteExisteException;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.service.cadastro.exame.ExameMatColetaService;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

/**
 * Grid with one line per exam and material, one price column per convênio, and a Total line kept
 * last.
 */
public class Orcamento extends FrmPadrao implements ActionListener {
  
  /**
   * Fixed slots before the convênio columns: 6 with methodology pricing, 5 without. It is static
   * and read once when the class loads, so a later change of the parameter does not reach it,
   * while modelo picks its headers per instance.
   */
  public static int QTDE_COLUNAS_FIXAS = ParametrosGerais.getPrecoMetodologia() ? 6 : 5;
  /**
   * Row index of the methodology. It is set only when prices depend on methodology, and convênio
   * prices start right after it.
   */
  private int COLUNA_METODOLOGIA = 5;
  
  // <editor-fold defaultstate="collapsed" desc="Variaveis Tab 1">
  private TTextField textCodigoExame = new TTextField(5);
  private JLabel labelDescricaoExame = ComponenteFactory.novoJLabel(
      "",
      null,
      new TitledBorder(""));

  private JComboBox comboMaterial = new JComboBox();
  private JComboBox comboMetodologia = new JComboBox();
  
  private ModeloGridTable modelo =
      ParametrosGerais.getPrecoMetodologia()
          ? new ModeloGridTable(new String[] {"#", "Código", "Exame", "Material", "Metodologia"})
          : new ModeloGridTable(new String[] {"#", "Código", "Exame", "Material"});
  
  private TabelaRender_ tabelaRender = new TabelaRender_();
  private TTextField textQuantidadeExame = new TTextField(4, 1);
  
  /**
   * Its state is passed to calculaPrecoExame for every price cell.
   */
  private JCheckBox checkValor =
      ComponenteFactory.novoJCheckBox("Mostrar valores para todos os convênios", 't', this);
  
  private JCheckBox checkCarregaExamesAgrupamento =
      ComponenteFactory.novoJCheckBox("Carregar exames de agrupamento", 'g', this);
  
  // </editor-fold>
  
  private DadosConvenios colunasConvenios[] = null;
  
  private BigDecimal verificaValorMinimoRequisicao(
      DadosConvenios convenio, BigDecimal total, int coluna) {
    // A minimum of 0 or less disables the check. Below the minimum, the column is highlighted and
    // the convênio's additional value is returned in place of the total. With minimum 50, a total
    // of 30 returns the additional value, while a total of 60 returns 60 and clears the highlight.
    if ((convenio.getValorMinimoRequisicao() > 0)
        && (total.compareTo(new BigDecimal(convenio.getValorMinimoRequisicao())) < 0)) {
      tabelaRender.pintarColuna(coluna);
      return new BigDecimal(String.valueOf(convenio.getValorAdicionalMinimoRequisicao()));
    } else {
      tabelaRender.removerPinturaColuna(coluna);
      return total;
    }
  }
  
  /**
   * Returns the first row whose column holds an ExameMatColetaVO with the same exam code and
   * material, or -1. Rows without a VO in that column are skipped.
   */
  private int achaLinhaExame(int coluna, String exame, int material) {
    for (int i = 0; i < (modelo.getRowCount()); i++) {
      if ((modelo.getValueAt(i, coluna) != null)
          && (modelo.getValueAt(i, coluna) instanceof ExameMatColetaVO)) {
        ExameMatColetaVO tmp = (ExameMatColetaVO) modelo.getValueAt(i, coluna);
        if (((tmp.getExame().getCodigo().equals(exame))
            && (tmp.getMaterial().getCodigo() == material))) {
          return i;
        }
      }
    }
    return -1;
  }
  
  private void adicionarExame() {
    StringBuilder sqlExecutadaConsultaAgrupamento = new StringBuilder();
    ArrayList<DadosGuiaPorExame> guias = new ArrayList<>();
    
    ArrayList<DadosExames> listaAgrupamento = new ArrayList<>();
    
    boolean adicionar = true;
    
    if (colunasConvenios == null) {
      Funcoes.mensagem(this, "Nenhum convênio foi adicionado ao orçamento", 1);
      return;
    }
    
    // Filial type "A" requires a quantity that is neither empty nor "0"; other types may leave it
    // empty.
    if (Variaveis.tipoFilialPadrao.equals("A")
        && (Funcoes.textoVazio(textQuantidadeExame)
            || (!Funcoes.textoVazio(textQuantidadeExame)
                && textQuantidadeExame.getText().equals("0")))) {
      Funcoes.mensagem(this, "Informe a quantidade.", 2);
      ScreenUtil.requisitarFoco(textQuantidadeExame);
      return;
    }
    
    // If any of these three checks fails, nothing is added and no message is shown; the fields are
    // still cleared at the end.
    boolean exameOk =
        !Funcoes.textoVazio(textCodigoExame.getText())
            && !labelDescricaoExame.getText().equals("Não cadastrado");
    boolean materialOk = comboMaterial.getSelectedItem() != null;
    // A methodology is required only when prices depend on methodology.
    boolean metodologiaOk = !ParametrosGerais.getPrecoMetodologia() || comboMetodologia.getSelectedItem() != null;
    
    if (exameOk && materialOk && metodologiaOk) {
      Statement st = Conexao.getStatement();
      
      try {
        ExameMatColetaVO exame =
            (ExameMatColetaVO) new ExameMatColetaService()
                .getVO(
                    Variaveis.filialPadrao,
                    textCodigoExame.getText(),
                    String.valueOf(
                        ((evtevex.model.vo.cadastro.exame.MaterialColetaVO) comboMaterial.getSelectedItem())
                            .getCodigo()));
        
        if (exame != null) {
          listaAgrupamento =
              adicionarExamesAgrupamentoOrcamento(
                  exame.getExame().getCodigo(),
                  exame.getMaterial().getCodigo(),
                  exame.getMaterial().getDescricao(),
                  guias,
                  sqlExecutadaConsultaAgrupamento,
                  null,
                  null,
                  null);
          
          if ((listaAgrupamento != null) && !listaAgrupamento.isEmpty()) {
            for (DadosExames agrupamento : listaAgrupamento) {
              // This index equals linha.length - 1 of new rows, so the duplicate check reads the
              // same cell where the ExameMatColetaVO is stored.
              int coluna = QTDE_COLUNAS_FIXAS + colunasConvenios.length;
              boolean inserido =
                  achaLinhaExame(
                      coluna, agrupamento.getCodigo(), agrupamento.getCodigoMaterialColetado())
                      > -1 ? true : false;
              
              if (!inserido) {
                MaterialColetaVO matTmp =
                    new MaterialColetaVO() {
                      public String toString() {
                        return getAbreviatura();
                      }
                    };
                matTmp.setCodigo((agrupamento.getCodigoMaterialColetado()));
                matTmp.setDescricao(agrupamento.getMaterialColetadoExame());
                matTmp.setAbreviatura(agrupamento.getAbreviaturaMaterialColetadoExame());
                String metodo = agrupamento.getDescMetodo();
                
                // Row layout: QTDE_COLUNAS_FIXAS fixed slots, one slot per convênio, and a last
                // slot for the ExameMatColetaVO. With 5 fixed slots and 3 convênios the array has
                // 9 cells and the VO goes in index 8.
                Object[] linha = new Object[QTDE_COLUNAS_FIXAS + colunasConvenios.length+1];
                int diferencaLinhaTotal = pesquisaPosicaoLinha("Total");
                // Numbered from the Total line's index. With Total at index 3 the new line gets
                // "4" and is inserted at index 3, pushing Total down; a result of 0 or less gives
                // "1".
                linha[0] = String.valueOf((diferencaLinhaTotal > 0 ? diferencaLinhaTotal : 0) + 1);
                linha[1] = agrupamento.getCodigo();
                linha[2] = agrupamento.getDescricao();
                linha[3] = matTmp;
                
                if (Variaveis.tipoFilialPadrao.equals("A")) {
                  linha[4] = textQuantidadeExame.getText();
                }
                
                ExameMatColetaVO exameAgrup =
                    (ExameMatColetaVO) new ExameMatColetaService()
                        .getVO(
                            Variaveis.filialPadrao,
                            agrupamento.getCodigo(),
                            String.valueOf(agrupamento.getCodigoMaterialColetado()));
                
                linha[linha.length-1] = exameAgrup;

                DadosMaterial dadosMaterial =
                    ExameUtil.getDadosMaterial(
                        Variaveis.filialPadrao, agrupamento.getCodigoMaterialColetado());
                
                for (int i = 0; i < colunasConvenios.length; i++) {
                  // A fresh DadosExames per convênio. The shown value is read from it after
                  // calculaPrecoExame, so one shared instance would carry one convênio's data into
                  // the next.
                  DadosExames dadosExame =
                      ExameUtil.getDadosExame(
                          Variaveis.filialPadrao, agrupamento.getCodigo(), dadosMaterial);
                  
                  if (!Funcoes.textoVazio(textQuantidadeExame.getText())) {
                    // A non-numeric quantity throws here and ends in the error dialog; an empty
                    // field prices a quantity of 1.
                    dadosExame.setQuantidadeExame(Integer.valueOf(textQuantidadeExame.getText()));
                  } else {
                    dadosExame.setQuantidadeExame(1);
                  }
                  
                  // Price column for convênio i. With methodology pricing it is 6 + i, since
                  // quantity is at 4 and methodology at 5. Otherwise it is 4 + i, moved to 5 + i
                  // for filial type "A" because index 4 then holds the quantity. With two
                  // convênios and methodology pricing, prices go to 6 and 7 and the
                  // ExameMatColetaVO to 8.
                  int colunaAtual = (ParametrosGerais.getPrecoMetodologia() ? COLUNA_METODOLOGIA: 3) + i + 1;
                  
                  if (Variaveis.tipoFilialPadrao.equals("A")
                      && !ParametrosGerais.getPrecoMetodologia()) {
                    colunaAtual++;
                  }
                  
                  DadosConvenios dados = colunasConvenios[i];
                  int preco = 0;
                  if (ParametrosGerais.getPrecoMetodologia()) {
                    
                    dadosExame.setCodMetodo(agrupamento.getCodMetodo());
                  }
                  preco =
                      ExameUtil.calculaPrecoExame(
                          Variaveis.filialPadrao,
                          dadosExame,
                          dadosMaterial,
                          dados,
                          checkValor.isSelected(),
                          false,
                          true,
                          null,
                          null,
                          Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())),
                          dadosExame.getQuantidadeExame());
                  
                  ObjetoTotalExame ob = new ObjetoTotalExame(dadosExame.getValor());
                  ob.setNaoPermitido(
                      (preco == 1) || (preco == 6) || (preco == 7) || (preco == 8));
                  
                  // Decimal places and rounding are set only for convênios that enable them;
                  // otherwise ObjetoTotalExame keeps its own defaults.
                  if (!Funcoes.objectIsNull(dados)
                      && dados.getConvenioUtilizarCasasDecimais()) {
                    ob.setCasasPrecoExame(dados.getConvenioCasasPrecoExame());
                    ob.setArredondamentoPrecoExame(
                        dados.getConvenioTipoArredondamentoPrecoRoundingMode());
                  }
                  
                  linha[colunaAtual] = ob;
                }
                // Inserting at the Total line's position keeps Total last; the line is appended
                // only when no Total line is found.
                int pos = pesquisaPosicaoLinha("Total");
                if (pos > -1) modelo.insertLine(linha, pos);
                else modelo.addLine(linha);
                
                // Totals are recomputed after each inserted line.
                calcularTotal();
              }
            }
          } else {
            int coluna = QTDE_COLUNAS_FIXAS + colunasConvenios.length;
            boolean inserido =
                achaLinhaExame(
                    coluna, exame.getExame().getCodigo(), exame.getMaterial().getCodigo()) > -1
                    ? true
                    : false;
            
            if (!inserido) {
              MaterialColetaVO matTmp =
                  new MaterialColetaVO() {
                    public String toString() {
                      return getAbreviatura();
                    }
                  };
              matTmp.setCodigo((exame.getMaterial().getCodigo()));
              matTmp.setDescricao(exame.getMaterial().getDescricao());
              matTmp.setAbreviatura(exame.getMaterial().getAbreviatura());
              MetodologiaVO metodologia = (MetodologiaVO) comboMetodologia.getSelectedItem();
              
              Object[] linha = new Object[QTDE_COLUNAS_FIXAS + colunasConvenios.length+1];
              int diferencaLinhaTotal = pesquisaPosicaoLinha("Total");
              linha[0] = String.valueOf((diferencaLinhaTotal > 0 ? diferencaLinhaTotal : 0) + 1);
              linha[1] = exame.getExame().getCodigo();
              linha[2] = exame.getExame().getDescricao();
              linha[3] = matTmp;
              
              if (Variaveis.tipoFilialPadrao.equals("A")) {
                linha[4] = textQuantidadeExame.getText();
              }
              
              if (ParametrosGerais.getPrecoMetodologia()) {
                linha[COLUNA_METODOLOGIA] = metodologia;
                exame.setMetodologia(metodologia);
              }
              
              linha[linha.length-1] = exame;
              DadosMaterial dadosMaterial =
                  ExameUtil.getDadosMaterial(
                      Variaveis.filialPadrao, exame.getMaterial().getCodigo().intValue());
              
              for (int i = 0; i < colunasConvenios.length; i++) {
                DadosExames dadosExame =
                    ExameUtil.getDadosExame(
                        Variaveis.filialPadrao, exame.getExame().getCodigo(), dadosMaterial);
                
                if (!Funcoes.textoVazio(textQuantidadeExame.getText())) {
                  dadosExame.setQuantidadeExame(Integer.valueOf(textQuantidadeExame.getText()));
                } else {
                  dadosExame.setQuantidadeExame(1);
                }
                
                // Same column mapping as in the grouped branch above; both must change together.
                int colunaAtual = (ParametrosGerais.getPrecoMetodologia() ? COLUNA_METODOLOGIA : 3) + i + 1;
                
                if (Variaveis.tipoFilialPadrao.equals("A")
                    && !ParametrosGerais.getPrecoMetodologia()) {
                  colunaAtual++;
                }
                
                DadosConvenios dados = colunasConvenios[i];
                int preco = 0;
                if (ParametrosGerais.getPrecoMetodologia()) {
                  
                  dadosExame.setCodMetodo(metodologia.getCodigo().toString());
                }
                preco =
                    ExameUtil.calculaPrecoExame(
                        Variaveis.filialPadrao,
                        dadosExame,
                        dadosMaterial,
                        dados,
                        checkValor.isSelected(),
                        false,
                        true,
                        null,
                        null,
                        Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())),
                        dadosExame.getQuantidadeExame());
                
                ObjetoTotalExame ob = new ObjetoTotalExame(dadosExame.getValor());
                ob.setNaoPermitido(
                    (preco == 1) || (preco == 6) || (preco == 7) || (preco == 8));
                
                if (!Funcoes.objectIsNull(dados)
                    && dados.getConvenioUtilizarCasasDecimais()) {
                  ob.setCasasPrecoExame(dados.getConvenioCasasPrecoExame());
                  ob.setArredondamentoPrecoExame(
                      dados.getConvenioTipoArredondamentoPrecoRoundingMode());
                }
                
                linha[colunaAtual] = ob;
              }
              int pos = pesquisaPosicaoLinha("Total");
              if (pos > -1) modelo.insertLine(linha, pos);
              else modelo.addLine(linha);
              
              calcularTotal();
            }
          }
        }
        
      } catch (Exception e) {
        // Any failure, including the number parsing above, is shown as an error dialog. The
        // statement is closed in finally and the input fields are still cleared below.
        ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento: 521");
      } finally {
        Conexao.fecharStatement(st);
      }
    }
    
    textCodigoExame.clear();
    labelDescricaoExame.setText("");
    textQuantidadeExame.setText("");
    comboMaterial.removeAllItems();
    comboMetodologia.removeAllItems();
    ScreenUtil.requisitarFoco(textCodigoExame);
  }
  
  private ArrayList<DadosExames> adicionarExamesAgrupamentoOrcamento(
      String exame,
      Integer material,
      String descMaterial,
      ArrayList<DadosGuiaPorExame> guiasAgrupadas,
      StringBuilder sqlExecutadaConsultaAgrupamento,
      MetodologiaVO metodologia,
      BigDecimal desconto,
      BigDecimal acrescimo)
          throws SQLException, PacoteExisteException {
    
    ArrayList<DadosExames> listaAgrupamento = new ArrayList<>();
    
    // The grouping lookup runs only for filial type "A" or with checkCarregaExamesAgrupamento
    // ticked. Otherwise the empty list makes the caller add the exam alone.
    if (Variaveis.tipoFilialPadrao.equals("A") || checkCarregaExamesAgrupamento.isSelected()) {
      boolean retorno = false;
      
      Statement st = Conexao.getStatement();
      
      StringBuilder buf =
          new StringBuilder(
              "select a.exa_kodigo, a.mco_kodigo, b.exa_descricao, "
                  + " c.aec_calcularpacote, c.aec_calculapacote, exa_proibido, c.aec_ignorarconvenio ");
      buf.append("from exameagrupaexameconvenio a ");
      buf.append(
          "left join agrupaexameconvenio c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and a.aec_tipo = c.aec_tipo ");
      buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
      buf.append("where a.fil_codigo = ");
      buf.append(Variaveis.filialPadrao);
      buf.append(" and a.exa_codigo = '");
      // Single quotes in the exam code are doubled so the value stays inside the SQL literal.
      buf.append(String.valueOf(exame).replace("'", "''"));
      buf.append("' and a.mco_codigo = ");
      buf.append(String.valueOf(material));
      // Filtering on a column of c rejects rows with no agrupaexameconvenio match, so this left
      // join keeps only matched rows of type 'R' with aec_ignorarconvenio true.
      buf.append(" and c.aec_ignorarconvenio = true ");
      buf.append(" and a.aec_tipo = '");
      buf.append("R");
      buf.append("'");
      
      ResultSet rs = Conexao.executeQuery(st, buf.toString());
      retorno = rs.next();
      
      if (!retorno) {
        buf.setLength(0);
        buf.append(
            "select a.exa_kodigo, a.mco_kodigo, b.exa_descricao, c.aec_calcularpacote, c.aec_calculapacote, c.aec_ignorarconvenio, exa_proibido");
        buf.append(" from exameagrupaexameconvenio a ");
        buf.append(
            "left join agrupaexameconvenio c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and a.aec_tipo = c.aec_tipo ");
        buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
        buf.append("where a.fil_codigo = ");
        buf.append(Variaveis.filialPadrao);
        buf.append(" and a.exa_codigo = '");
        buf.append(String.valueOf(exame).replace("'", "''"));
        buf.append("' and a.mco_codigo = ");
        buf.append(String.valueOf(material));
        buf.append(" and c.aec_ignorarconvenio = true ");
        buf.append(" and a.aec_tipo = '");
        buf.append("R");
        buf.append("'");
        
        rs = Conexao.executeQuery(st, buf.toString());
        retorno = rs.next();
      }
      
      // When the caller passes a builder, it receives the text of the last query run.
      if (sqlExecutadaConsultaAgrupamento != null) sqlExecutadaConsultaAgrupamento.append(buf);
      
      if (retorno) {
        boolean validouExamesAgrupados = true;
        boolean isValidado =
            validaExamesAgrupados(
                exame,
                material,
                descMaterial,
                guiasAgrupadas,
                rs.getBoolean("aec_calcularpacote"),
                rs.getString("aec_calculapacote"),
                rs.getBoolean("exa_proibido"),
                true);
        // The requested exam is checked with isExamePai true, so a blocked parent shows no
        // message. rs and st are closed here because the shared close below is skipped. The empty
        // list makes the caller add the requested exam by itself.
        if (!isValidado) {
          validouExamesAgrupados = false;
          rs.close();
          Conexao.fecharStatement(st);
          return listaAgrupamento;
        }
        // Every member is validated with messages. The first blocked member stops the loop and
        // leaves the list empty, so the caller falls back to the requested exam alone.
        do {
          isValidado =
              validaExamesAgrupados(
                  rs.getString("exa_kodigo"),
                  rs.getInt("mco_kodigo"),
                  rs.getString("exa_descricao"),
                  guiasAgrupadas,
                  rs.getBoolean("aec_calcularpacote"),
                  rs.getString("aec_calculapacote"),
                  rs.getBoolean("exa_proibido"),
                  false);
          if (!isValidado) {
            validouExamesAgrupados = false;
            break;
          }
        } while (rs.next());
        // beforeFirst rewinds so the rows already walked by validation can be read again. It needs
        // a scrollable ResultSet: on a forward-only one, JDBC throws SQLException, so the
        // statement from Conexao.getStatement must allow scrolling.
        rs.beforeFirst();
        if (rs.next() && validouExamesAgrupados) {
          do {
            ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rs.getInt("mco_kodigo"));
            
            String codExame = rs.getString("exa_kodigo");
            boolean exameProibido = rs.getBoolean("exa_proibido");
            
            DadosExames dadosExame = null;
            
            DadosMaterial dadosMaterial =
                new DadosMaterial(Integer.parseInt(rs.getString("mco_kodigo")), "", false, false);
            
            dadosExame = ExameUtil.getDadosExame(Variaveis.filialPadrao, codExame, dadosMaterial);
            
            listaAgrupamento.add(dadosExame);
          } while (rs.next());
        }
      }
      rs.close();
      
      Conexao.fecharStatement(st);
    }
    
    return listaAgrupamento;
  }
  
  /**
   * Returns false when the exam is prohibited, or prohibited for the material. Messages appear
   * only for members (isExamePai false). The exam check runs first, so at most one message is
   * shown.
   */
  public boolean validaExamesAgrupados(
      String codigoExame,
      Integer material,
      String descricaoMaterial,
      ArrayList<DadosGuiaPorExame> guiasAgrupadas,
      boolean calcularPacote,
      String calculaPacoete,
      boolean exameProibido,
      boolean isExamePai)
          throws SQLException, PacoteExisteException {
    ExameUtil.getDadosMaterial(Variaveis.filialPadrao, material.intValue());
    
    DadosExames dadosExame = null;
    
    DadosMaterial dadosMaterial = new DadosMaterial(material, "", false, false);
    dadosExame =
        ExameUtil.getDadosExame(
            Variaveis.filialPadrao, codigoExame, dadosMaterial);
    
    // primeiro verifica se tem algo bloqueando o calculo do exame
    if (dadosExame.getProibido()) {
      if (!isExamePai)
        Funcoes.mensagem(
            this,
            "Exame " + dadosExame.getCodigo() + " do agrupamento não permitido",
            2);
      return false;
    }
    
    if (dadosExame.getMaterialProibido()) {
      if (!isExamePai)
        Funcoes.mensagem(
            this,
            "Exame "
                + dadosExame.getCodigo()
                + " do agrupamento não permitido  para o material informado",
                2);

      return false;
    }
   
    return true;
  }
  
}
