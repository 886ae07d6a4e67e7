/*
 * Evaluates report expressions by supplying values to the interpreter. Sum, advanced sum and
 * average nodes are filled by walking every table of the scope. Field names are resolved in a
 * fixed order: record column, then scope variables, then the variables map, then sibling
 * expressions. Only the Expressao items among the band's siblings are kept for that last lookup.
 */
package evtevex.relatorio.gerador;

import evtevex.comum.ParametrosGerais;
import evtevex.relatorio.gerador.item.Expressao;
import evtevex.relatorio.gerador.item.ItemBanda;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.expressao.parser.Arvore;
import evtevex.util.expressao.parser.ExpUtil;
import evtevex.util.expressao.parser.Interpretador;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/********************************************************************
 * Avalia expressões usando os valores do registro, do escopo,      *
 * das variáveis e das expressões irmãs.                            *
 *                                                                  *
 ********************************************************************/
public class ExecutaExpressao extends Interpretador {

  private Registro reg;
  private Escopo escopo;
  private Map<String, Object> vars;
  private List<Expressao> irmaos = new ArrayList<>();
  private int casas = 2;
  private RoundingMode round = RoundingMode.HALF_UP;

  public ExecutaExpressao(
      List<ItemBanda> irmaos,
      Registro reg,
      Escopo escopo,
      Map<String, Object> variaveis,
      int casas,
      RoundingMode round) {
    this.reg = reg;
    this.escopo = escopo;
    this.vars = variaveis;
    this.casas = casas;
    this.round = round;
    for (ItemBanda item : irmaos) {
      if (item instanceof Expressao) {
        this.irmaos.add((Expressao) item);
      }
    }
  }

  public void setCampos(Object[] campos) {
  }

  public void visitarSomatorio(Arvore.Somatorio arvore) {
    // The sum starts at zero with the configured scale. Each value is rescaled before it is added
    // and the total is rescaled again at the end. With casas 2 and HALF_UP, two values of "1.005"
    // each become 1.01, giving 2.02 rather than the 2.01 that rounding once would give.
    BigDecimal soma = BigDecimal.ZERO.setScale(casas, round);
    if (escopo != null) {
      // getTabelas ends with the merged variables map, so a variable named like the field is added
      // to the sum as well.
      for (Map<String, Object> tab : escopo.getTabelas()) {
        Object o = tab.get(arvore.campo);
        if (o != null && StringUtil.validaNumero(o.toString())) {
          soma = soma.add((o != null && !Funcoes.textoVazio(o.toString()))
                ? new BigDecimal(Funcoes.limpaDecimal(o.toString())).setScale(casas, round)
                : BigDecimal.ZERO);
        }
      }
    }
    soma = soma.setScale(casas, round);
    arvore.valor = soma;
  }

  public void visitarSomatorioAvancado(Arvore.SomatorioAvancado arvore) {
    // This local rounding mode hides the field. This node rounds with the general price parameter
    // and its own casas, not with the constructor's values.
    RoundingMode round = ParametrosGerais.getArredondamentoPrecoExame();
    BigDecimal soma = BigDecimal.ZERO.setScale(arvore.casas, round);
    if (escopo != null) {
      for (Map<String, Object> tab : escopo.getTabelas()) {
        Object o = tab.get(arvore.campo);
        if (o != null && StringUtil.validaNumero(o.toString())) {
          soma = soma.add((o != null && !Funcoes.textoVazio(o.toString()))
                ? new BigDecimal(Funcoes.limpaDecimal(o.toString())).setScale(arvore.casas, round)
                : BigDecimal.ZERO);
        }
      }
    }
    soma = soma.setScale(arvore.casas, round);
    arvore.valor = soma;
  }

  public void visitarMedia(Arvore.Media arvore) {
    Object media = null;
    if (escopo != null) {
      int cont = 0;
      for (Map<String, Object> tab : escopo.getTabelas()) {
        Object o = tab.get(arvore.campo);
        if (o != null && StringUtil.validaNumero(o.toString())) {
          // Starts from null and accumulates Float values through ExpUtil, counting only the
          // entries that pass validaNumero.
          media = ExpUtil.somar(media, new Float(StringUtil.strDecimal(o.toString())));
          cont++;
        }
      }
      // With no numeric entry media is still null and the result is an empty string. With a scope
      // of null the result stays null instead.
      media = ((media instanceof Number) ? ExpUtil.dividir(media, new Long(cont)) : "");
    }
    arvore.valor = media;
  }

  /****************************
   *  Obtem valor do campo   *
   ****************************/
  protected Object getValorCampo(String campo) {
    // The name is lowercased so that it matches names stored by Escopo.addVariavel.
    campo = campo.toLowerCase();
    Map<String, Object> variaveis;
    // A record column takes precedence over a scope variable of the same name.
    if (reg != null && reg.contemColuna(campo)) {
      return reg.getValor(campo);
    } else if (escopo != null && (variaveis = escopo.getVariaveis()).containsKey(campo)) {
      return variaveis.get(campo);
    } else if (vars != null && vars.containsKey(campo)) {
      return vars.get(campo);
    } else {
      for (Expressao irmao : irmaos) {
        // Siblings are compared without regard to case, and the first match in band order wins.
        if (irmao.getNome().equalsIgnoreCase(campo)) {
          return irmao.getValor();
        }
      }
    }
    return null;
  }
}
