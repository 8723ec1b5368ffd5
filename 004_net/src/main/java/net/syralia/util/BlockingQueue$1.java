package net.syralia.util;
