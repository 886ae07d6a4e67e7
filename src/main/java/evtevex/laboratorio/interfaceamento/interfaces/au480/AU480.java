/*
 * Reuses the AU400 interfacing behaviour unchanged, overriding only the display name and switching
 * flag display on.
 */
package evtevex.laboratorio.interfaceamento.interfaces.au480;

import evtevex.laboratorio.interfaceamento.interfaces.au400.AU400;

import javax.swing.JFrame;

public class AU480 extends AU400
{

  public AU480(JFrame parent)
  {
    super(parent);
  }

  @Override
  public String getName() {return "Olympus AU480";}

  @Override
  public boolean mostraFlags(){return true;}

}
