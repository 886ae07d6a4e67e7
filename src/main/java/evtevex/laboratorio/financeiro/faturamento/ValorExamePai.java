/*
 * Accumulator keyed by exam code and material code. valorCHExame is summed over calls, while
 * valorCH keeps only the value given last.
 */
package evtevex.laboratorio.financeiro.faturamento;

import java.math.BigDecimal;


public class ValorExamePai
{
  BigDecimal valorCHExame = BigDecimal.ZERO;
  BigDecimal valorCH = BigDecimal.ZERO;
  String codigoExame = null;
  int codigoMaterial = -1;
  
  public ValorExamePai(String codigoExame, int codigoMaterial)
  {
    this.codigoExame = codigoExame;
    this.codigoMaterial = codigoMaterial;
  }

  public ValorExamePai(String codigoExame, int codigoMaterial, BigDecimal valorCHExame, BigDecimal valorCH)
  {
    this.codigoExame = codigoExame;
    this.codigoMaterial = codigoMaterial;
    this.valorCHExame = valorCHExame;
    this.valorCH = valorCH;
  }
  
  /**
   * Adds to valorCHExame but replaces valorCH. Starting from zero, calls with (10, 2) and then (5,
   * 3) leave valorCHExame at 15 and valorCH at 3. A null valorCHExame argument makes
   * BigDecimal.add throw.
   */
  public void adicionaValores(BigDecimal valorCHExame, BigDecimal valorCH)
  {
    this.valorCHExame = this.valorCHExame.add(valorCHExame);
    this.valorCH = valorCH;
  }
  
  public BigDecimal getValorCHExame()
  {
    return valorCHExame;
  }

  public BigDecimal getValorCH()
  {
    return valorCH;
  }

  public String getCodigoExame()
  {
    return codigoExame;
  }

  public int getCodigoMaterial()
  {
    return codigoMaterial;
  }
  
}
