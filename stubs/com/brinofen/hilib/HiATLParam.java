// Stand-in for the brinofen platform's HiATLParam (the maker's class, served by no registry):
// the components take it and read nothing from it.
package com.brinofen.hilib;

public class HiATLParam {
}
